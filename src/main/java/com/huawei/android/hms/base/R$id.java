/*
 * Integer resource ID for a view ID used under this package.
 */
package com.huawei.android.hms.base;

public final class R$id {
    public static final int enable_service_text = 2131231494;
}
