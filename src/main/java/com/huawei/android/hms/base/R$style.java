/*
 * Integer resource ID for a style resource under this package.
 */
package com.huawei.android.hms.base;

public final class R$style {
    public static final int Base_Translucent = 2131820815;
}
