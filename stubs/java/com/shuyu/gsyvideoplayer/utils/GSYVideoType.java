// Stand-in for GSYVideoPlayer's GSYVideoType (com.shuyu:gsyVideoPlayer-java), not served: the render type, which
// here is always a TextureView.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int TEXTURE = 0;

    public static int getRenderType() {
        return TEXTURE;
    }
}
