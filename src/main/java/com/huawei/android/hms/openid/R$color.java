/*
 * Color resource IDs for this package, with the same values as the matching base entries.
 */
package com.huawei.android.hms.openid;

public final class R$color {
    public static final int emui_color_gray_1 = 2131034335;
    public static final int emui_color_gray_10 = 2131034336;
    public static final int emui_color_gray_7 = 2131034337;
}
