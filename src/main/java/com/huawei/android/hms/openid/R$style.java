/*
 * Style resource constant, matching the base package's value.
 */
package com.huawei.android.hms.openid;

public final class R$style {
    public static final int Base_Translucent = 2131820815;
}
