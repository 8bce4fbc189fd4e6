// Stand-in for GSYVideoPlayer's Debuger (com.shuyu:gsyVideoPlayer-java), not served: debug logging.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    public static void printfLog(String log) {
        Log.d("GSYVideoPlayer", log == null ? "null" : log);
    }
}
