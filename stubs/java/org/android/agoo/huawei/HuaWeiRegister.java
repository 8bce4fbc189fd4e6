// Stand-in for Umeng's Huawei push channel (com.umeng.umsdk:huawei-umengaccs), not served: there is no vendor
// service to register with, so registration does nothing.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
