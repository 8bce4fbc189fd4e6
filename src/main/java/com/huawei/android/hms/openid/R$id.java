/*
 * View ID resource constant, matching the base package's value.
 */
package com.huawei.android.hms.openid;

public final class R$id {
    public static final int enable_service_text = 2131231494;
}
