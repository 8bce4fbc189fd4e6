/*
 * Builds what CommonCallback.onStart adds to every request: a login type chosen by device class,
 * the current token, and the app version name, which is read once and then reused. The common
 * params are an empty set.
 */
package com.lk.produce.core.http;

import app.common2.AppUtils;
import app.common2.BaseApp;
import app.common2.SplitRuleManager;

import com.lk.produce.core.userInfo.LoginHelper;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import com.lzy.okgo.request.base.Request;

public class CommonParam {
    /**
     * Read once when the class loads, so the device class stays fixed for the life of the process.
     */
    public static boolean isPad = SplitRuleManager.INSTANCE.getSupported();

    private static String appVersion;
    public static HttpHeaders getCommonHeaders(Request request) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.put("loginType",isPad?"AndroidPad":"Android");
        httpHeaders.put("token", LoginHelper.getToken());
        if(appVersion == null)
            appVersion = AppUtils.INSTANCE.getVersionName(BaseApp.instance);
        httpHeaders.put("appVersion", appVersion);
        return httpHeaders;
    }

    public static HttpParams getCommonKeys(Request request) {
        return new HttpParams();
    }

}
