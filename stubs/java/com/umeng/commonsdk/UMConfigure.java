// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common), not served: keeps the app key, channel and consent;
// nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;
    private static boolean policyGranted;
    private static boolean logEnabled;

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Only records the key and channel and may log them, while the SDK's init starts its analytics
     * components.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        preInit(context, appKey, channel);
        if (logEnabled) {
            Log.i("UMConfigure", "init " + appKey + " / " + channel + ", policy granted: " + policyGranted);
        }
    }
}
