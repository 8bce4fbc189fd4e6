package com.lk.produce;

public final class AppConstants {
    /**
     * Boxed Integer; assigning it to an int unboxes it.
     */
    public static final Integer DEFAULT_VALUE = 2;

    public static final String TAG = "LkProduce";

    public static final String LOG_TAG = "LkProduceLog";

    /** True while the login screens' password field hides its text, as it starts: a tap on the eye then shows it. */
    public static boolean ISOPEN = true;

    /** The revision of this build, compared with the server's on an equal version. */
    public static final Integer REVISION_CODE = 1;

    /** The offline database (drafts and targets kept while the network is down). */
    public static final String DB_NAME = "lk_offline.db";

    public static final int DB_VERSION = 2;
}
