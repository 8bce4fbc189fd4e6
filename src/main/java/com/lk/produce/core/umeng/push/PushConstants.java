/*
 * Holds the app key, message secret, channel name and vendor push keys that PushHelper reads when
 * it configures the SDK and registers the vendor channels.
 */
package com.lk.produce.core.umeng.push;

/**
 * 用于集成友盟推送(Push)服务
 */
public class PushConstants {

    // 开发阶段,在Umeng + 管理后台 查看对应应用信息
    public static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    public static final String MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";
    /**
     * Passed to both UMConfigure.preInit and UMConfigure.init, so the two calls report the same
     * channel.
     */
    public static final String CHANNEL = "Umeng";

    // 厂商推送 - 小米
    public static final String MI_ID = "YOUR_MI_APP_ID";
    public static final String MI_KEY = "YOUR_MI_APP_KEY";

    // 厂商推送 - OPPO
    public  static final String OPPO_KEY = "YOUR_OPPO_APP_KEY";
    public  static final String OPPO_SECRET = "YOUR_OPPO_APP_SECRET";

    // 厂商推送 - 魅族
    public static final String MEI_ZU_ID = "xx";
    public static final String MEI_ZU_KEY = "xx";
}
