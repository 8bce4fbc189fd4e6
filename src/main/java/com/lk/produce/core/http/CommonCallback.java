/*
 * Shared OkGo callback. onStart adds the common headers and params, convertResponse parses the
 * JSON body with Gson into the callback's type, and onError maps the exception to a message and
 * shows it. The target type comes from the subclass's generic superclass or, when that is not
 * concrete, from the Type given to the constructor. A parsed BaseResp whose code is not the
 * success code switches its request to no caching. When a subclass enables it, connection errors
 * can open a single shared network-settings dialog instead of giving a message.
 */
package com.lk.produce.core.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import app.net.ApiException;
import app.common2.ActivityTracker;
import app.common2.AppFacade;
import app.common2.BaseApp;
import app.common2.NetworkUtils2;

import com.google.gson.Gson;
import com.lk.produce.R;
import com.lk.produce.SplashActivity;

import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import com.lzy.okgo.request.base.Request;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class CommonCallback<T> extends AbsCallback<T> {

    public static final String Socket_Close = "Socket closed";
    public static final String Canceled = "Canceled";
    public final Gson gson = new Gson();
    private Type type;
    /**
     * Kept from onStart because convertResponse needs it to change the cache mode.
     */
    private Request request;

    private String errorMsg;

    /**
     * Static, so at most one network dialog shows across all callbacks; it is reset when that
     * dialog is dismissed.
     */
    private static boolean netDialogShowing = false;

    public String getErrorMsg() {
        return errorMsg;
    }

    public CommonCallback(Type type) {
        this.type = type;
    }

    public CommonCallback() {
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        this.request = request;
        com.lzy.okgo.model.HttpParams commonKeys = CommonParam.getCommonKeys(request);
        request.params(commonKeys);
        com.lzy.okgo.model.HttpHeaders commonHeaders = CommonParam.getCommonHeaders(request);
        request.headers(commonHeaders);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(Response response) throws Throwable {
        // HTTP 400 fails before any parsing and carries the status line's message.
        if (response.code() == 400) {
            throw new RuntimeException(response.message());
        }
        Type superClass = this.getClass().getGenericSuperclass();
        // For an anonymous subclass such as new CommonCallback<BaseResp<String>>(){} this is
        // BaseResp<String>; a plain new CommonCallback<>() only sees AbsCallback's variable T, so
        // the constructor Type is used.
        Type type = (superClass instanceof ParameterizedType) ? ((ParameterizedType) superClass).getActualTypeArguments()[0] : null;
        if (type == null || type instanceof java.lang.reflect.TypeVariable) {
            if (this.type != null) {
                type = this.type;
            }
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IllegalArgumentException("参数异常");
        }
        // string() reads and consumes the whole body, so the body cannot be read a second time.
        String json = body.string();
        Object parsed;
        parsed = gson.fromJson(json, type);
        if (parsed instanceof BaseResp<?>) {
            // Only replies with code 200 keep a caching mode; any other code switches the request
            // to NO_CACHE.
            if (request.getCacheMode() != com.lzy.okgo.cache.CacheMode.NO_CACHE) {
                if (((BaseResp<?>) parsed).code != HttpConstants.SUCCESS_CODE) {
                    request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
                }
            }
        }
        return (T) parsed;
    }

    /**
     * With false, connection errors give the no-network string; a subclass that returns true gets
     * an empty message, plus the settings dialog when the device is offline.
     */
    public boolean isSupportNetErrorDialog() {
        return false;
    }

    private void showNetDialog() {
        ActivityTracker appProvider = ActivityTracker.getInstance();
        Activity currentActivity = appProvider.getCurrentActivity();
        if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
            // The dialog is never shown over the splash screen, nor while another one is open.
            if (!netDialogShowing && !(currentActivity instanceof SplashActivity)) {
                netDialogShowing = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                builder.setMessage("The current network is not available. Please check the network settings");
                builder.setPositiveButton(currentActivity.getString(R.string.action_setting), (dialog, which) -> {
                            try {
                                currentActivity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                );
                builder.setNegativeButton(currentActivity.getString(R.string.action_cancel), (dialog, which) -> dialog.dismiss());

                Dialog dialog = builder.create();
                dialog.show();
                dialog.setOnDismissListener(dismissedDialog -> netDialogShowing = false);
            }
        }
    }

    public String handleException(Throwable e) {

        // A null exception returns an empty message and leaves errorMsg unchanged.
        if (e == null) return "";

        if (e instanceof ApiException) {
            errorMsg = e.getMessage();
        } else if (e instanceof UnknownHostException ||
                e instanceof ConnectException ||
                e instanceof SocketTimeoutException) {
            if (isSupportNetErrorDialog()) {
                errorMsg = "";
                if (!NetworkUtils2.isNetworkConnected(BaseApp.instance))
                    showNetDialog();
            } else {
                errorMsg = BaseApp.instance.getString(R.string.http_noNet);
            }
        } else if (e instanceof ProtocolException) {
            errorMsg = "connect server fail";
        } else if (e.getCause() instanceof IllegalStateException) {
            errorMsg = "server exception";
        } else if (e instanceof SSLPeerUnverifiedException) {
            errorMsg = "ssl error";
        } else if (e instanceof SSLHandshakeException) {
            errorMsg = "certificate verification failed";
        } else if (!Socket_Close.equals(e.getMessage()) && !Canceled.equals(e.getMessage())) {
            errorMsg = e.getMessage() != null ? e.getMessage() : "数据异常，请稍后再试";
        } else {
            errorMsg = "";
        }
        return errorMsg;
    }

    public boolean showErrorToast() {
        return true;
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        // The parent onError is called only for non-API exceptions; business errors from
        // BusCallback skip it and go straight to the message mapping.
        if (!(response.getException() instanceof ApiException))
            super.onError(response);
        handleException(response.getException());
        if (showErrorToast())
            AppFacade.showCenteredMessage(null, getErrorMsg());
    }

    /**
     * Left empty; subclasses such as BusCallback add their success handling.
     */
    @Override
    public void onSuccess(com.lzy.okgo.model.Response<T> response) {
    }
}
