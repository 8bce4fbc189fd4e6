package com.lk.produce.core.http;

import app.common2.AppUtils;
import app.common2.BaseApp;
import app.common2.SplitRuleManager;

import com.lk.produce.core.userInfo.LoginHelper;

import la.a_2;
import la.b_2;

import na.d_2;

public class CommonParam {
    public static boolean isPad = SplitRuleManager.INSTANCE.getSupported();

    private static String appVersion;
    public static a_2 getCommonHeaders(d_2 Request) {
        a_2 httpHeaders = new a_2();
        httpHeaders.n("loginType",isPad?"AndroidPad":"Android");
        httpHeaders.n("token", LoginHelper.getToken());
        if(appVersion == null)
            appVersion = AppUtils.INSTANCE.getVersionName(BaseApp.instance);
        httpHeaders.n("appVersion", appVersion);
        return httpHeaders;
    }

    public static b_2 getCommonKeys(d_2 Request) {
        b_2 httpParams = new b_2();
        return httpParams;
    }

}
