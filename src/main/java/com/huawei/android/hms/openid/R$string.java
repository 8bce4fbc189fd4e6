/*
 * String resource IDs for this package; the hms entries match the base package, and it adds two
 * push_cat entries.
 */
package com.huawei.android.hms.openid;

public final class R$string {
    public static final int hms_apk_not_installed_hints = 2131755393;
    public static final int hms_bindfaildlg_message = 2131755394;
    public static final int hms_bindfaildlg_title = 2131755395;
    public static final int hms_confirm = 2131755396;
    public static final int hms_is_spoof = 2131755397;
    public static final int hms_spoof_hints = 2131755399;
    public static final int push_cat_body = 2131755790;
    public static final int push_cat_head = 2131755791;
}
