/*
 * Sends a password change as a JSON POST to the updatePwd endpoint and wraps the request in the
 * view's loading indicator. On business success it shows the server message, or a fallback string
 * chosen by the boolean data when that message is empty, then forwards data to the view. onFinish
 * hides the loading indicator. Every view call is guarded because getView() can return null.
 */
package com.lk.produce.login.changepassword;

import android.text.TextUtils;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.login.changepassword.entity.ChangePasswordParams;

import com.lzy.okgo.model.Response;

import com.lzy.okgo.request.PostRequest;

import app.common2.AppFacade;
import app.common2.BaseApp;
import app.common2.JsonUtils;

import com.lzy.okgo.OkGo;

public class ChangePasswordPresenter extends BasePresenter {
    public void updatePassword(ChangePasswordParams params) {
        if (getView() != null) {
            getView().showLoading();
        }
        PostRequest request = OkGo.post(HttpConstants.BASE_URL + "user/updatePwd").tag(getTag());
        request.upJson(JsonUtils.toJson(params)).execute(new BusCallback<BaseResp<Boolean>>() {
            @Override
            public void onBusinessSuccess(Response<BaseResp<Boolean>> originHttpResponse, Boolean isCache) {
                super.onBusinessSuccess(originHttpResponse, isCache);
                String msg = originHttpResponse.body().msg;
                // Server text wins when present; an empty or null msg falls back to one of two
                // strings, depending on whether data is true.
                AppFacade.showCenteredMessage(null, TextUtils.isEmpty(msg) ? BaseApp.instance.getString(originHttpResponse.body().data ? 2131755252 : 2131755251) : msg);
                if (getView() != null) {
                    getView().onSuccess(originHttpResponse.body().data);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }
}
