// Stand-in for Umeng's Honor push channel (com.umeng.umsdk:honor-umengaccs), not served: there is no vendor service
// to register with, so registration does nothing.
package org.android.agoo.honor;

import android.content.Context;

public class HonorRegister {
    public static void register(Context context) {
    }
}
