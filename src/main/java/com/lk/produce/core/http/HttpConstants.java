/*
 * Server roots, base URLs and reply codes for the HTTP layer.
 */
package com.lk.produce.core.http;

public interface HttpConstants {
    /**
     * Read from prefs once, when the interface is initialized. Only BASE_URL and BASE_ROOT_URL
     * follow it; the other URLs always point to production.
     */
    boolean isTest = computeIsTest();
    static boolean computeIsTest() {
        return app.prefs.Prefs.INSTANCE.getBoolean("isTest", false);
    }
    String BASE_ROOT_TEST = "http://test.example";
    String BASE_ROOT_PRODUCT = "https://prod.example";

    String BASE_URL_TEST = BASE_ROOT_TEST + "/resource-alios/";
    String BASE_URL_PRODUCT = BASE_ROOT_PRODUCT + "/resource-alios/";

    String BASE_URL = isTest ? BASE_URL_TEST : BASE_URL_PRODUCT;
    String BASE_ROOT_URL = isTest ? BASE_ROOT_TEST : BASE_ROOT_PRODUCT;
    String CLARK_BASE_URL = BASE_ROOT_PRODUCT + "/";
    String LW_BASE_URL = "https://stream.example:8443/resource-stream/";
    String CHAT_BASE_URL = BASE_ROOT_PRODUCT + "/";
    String OSS_REFERER = BASE_ROOT_PRODUCT + "/";

    int SUCCESS_CODE = 200;
    /**
     * A second success code, which BusCallback accepts for live replies.
     */
    int LW_SUCCESS_CODE_2 = 0;
    // token失效
    int TOKEN_FAIL = 405;

}
