// Stand-in for GSYVideoPlayer's OrientationOption (com.shuyu:gsyVideoPlayer-java), not served: rotation settings,
// of which the app only passes the default (null).
package com.shuyu.gsyvideoplayer.utils;

public class OrientationOption {
}
