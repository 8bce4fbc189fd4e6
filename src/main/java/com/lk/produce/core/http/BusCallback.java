/*
 * Adds business-result handling for replies parsed as BaseResp on top of CommonCallback. Success
 * codes go to onBusinessSuccess, with a flag for cached data. A live reply with any other code
 * becomes an ApiException passed to onError. A token-failure code also logs out and opens the
 * login screen.
 */
package com.lk.produce.core.http;

import android.app.Activity;
import android.content.Intent;

import app.net.ApiException;
import app.common2.ActivityTracker;

import com.lk.produce.MainActivity;
import com.lk.produce.core.userInfo.LoginHelper;
import com.lk.produce.login.ui.LoginActivity;

import java.lang.reflect.Type;

import com.lzy.okgo.model.Response;

public class BusCallback<T> extends CommonCallback<T> {
    public BusCallback(Type type) {
        super(type);
    }

    public BusCallback() {
        super();
    }

    @Override
    public void onCacheSuccess(Response<T> response) {
        super.onCacheSuccess(response);
        // Cached replies count only with code 200, and cached failures are dropped silently; the
        // second success code 0 is accepted only on live replies.
        if (response.body() instanceof BaseResp && ((BaseResp<?>) response.body()).code == HttpConstants.SUCCESS_CODE) {
            onBusinessSuccess(response, true);
        }
    }

    @Override
    public void onSuccess(Response<T> response) {
        super.onSuccess(response);
        if (response.body() instanceof BaseResp) {
            int code = ((BaseResp<?>) response.body()).code;
            if (code == HttpConstants.SUCCESS_CODE || code == HttpConstants.LW_SUCCESS_CODE_2) {
                onBusinessSuccess(response, false);
            } else {
                doBusinessError(code, (BaseResp<?>) response.body(), response);
            }
        }
    }

    private boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private void doBusinessError(int code, BaseResp<?> baseResp, Response<T> response) {
        if (code == HttpConstants.TOKEN_FAIL) {
            LoginHelper.INSTANCE.logout();
            Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
            // The login screen is not opened again when it is already current; isFromMain tells it
            // whether the user came from MainActivity.
            if (isActivityValid(currentActivity) && !(currentActivity instanceof LoginActivity)) {
                Intent intent = new Intent(currentActivity, LoginActivity.class);
                intent.putExtra("isFromMain", currentActivity instanceof MainActivity);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                currentActivity.startActivity(intent);
                doLogin();
            }
        }
        // This also runs for token failures, so onError still gets the server message and code.
        ApiException exception = new ApiException(baseResp.msg);
        exception.setCode(code);
        response.setException(exception);
        onError(response);
    }

    public void doLogin() {

    }

    public void onBusinessSuccess(Response<T> response, Boolean isCache) {
    }
}
