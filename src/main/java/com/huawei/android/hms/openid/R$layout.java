/*
 * Layout resource constant, matching the base package's value.
 */
package com.huawei.android.hms.openid;

public final class R$layout {
    public static final int activity_endisable_service = 2131427411;
}
