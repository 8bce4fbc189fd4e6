/*
 * Integer resource ID for a layout resource under this package.
 */
package com.huawei.android.hms.base;

public final class R$layout {
    public static final int activity_endisable_service = 2131427411;
}
