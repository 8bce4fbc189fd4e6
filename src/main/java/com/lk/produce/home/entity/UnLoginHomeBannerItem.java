/*
 * Pairs an icon URL with a video URL, both set by the constructor and publicly writable.
 */
package com.lk.produce.home.entity;

public class UnLoginHomeBannerItem {

    public UnLoginHomeBannerItem(String iconUrl,String videoUrl){
        this.iconUrl = iconUrl;
        this.videoUrl = videoUrl;
    }

    public String iconUrl;
    public String videoUrl;

}
