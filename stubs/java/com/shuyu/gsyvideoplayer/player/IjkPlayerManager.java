// Stand-in for GSYVideoPlayer's IjkPlayerManager (com.shuyu:gsy-ijkplayer module), not served: the player here is
// the platform's, so the ijk log level is only kept.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
    private static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
