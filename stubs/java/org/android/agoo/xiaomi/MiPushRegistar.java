// Stand-in for Umeng's Xiaomi push channel (com.umeng.umsdk:xiaomi-umengaccs), not served: there is no vendor
// service to register with, so registration does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey, boolean checkDevice) {
    }
}
