package com.umeng.message.push;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int upush_notification_content_color = 0x7f050385;
        public static final int upush_notification_title_color = 0x7f050386;
    }

    public static final class layout {
        private layout() {
        }

        public static final int upush_notification_banner_layout = 0x7f0b0285;
        public static final int upush_notification_shade_layout = 0x7f0b0286;
    }

    public static final class Id {
        public static final int upush_notification_app_name = 0x7f080903;
        public static final int upush_notification_banner = 0x7f080904;
        public static final int upush_notification_content = 0x7f080905;
        public static final int upush_notification_content_layout = 0x7f080906;
        public static final int upush_notification_date = 0x7f080907;
        public static final int upush_notification_large_iv = 0x7f080908;
        public static final int upush_notification_shade_iv = 0x7f080909;
        public static final int upush_notification_small_icon = 0x7f08090a;
        public static final int upush_notification_title = 0x7f08090b;
        public static final int upush_notification_top_layout = 0x7f08090c;

        private Id() {
        }
    }

    public static final class string {
        private string() {
        }


        public static final int app_name = 0x7f1000cf;

    }
}
