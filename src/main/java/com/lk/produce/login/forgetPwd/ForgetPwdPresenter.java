/*
 * Posts the reset-email parameters as JSON to user/resetPwdSenderEmail, tagged with the
 * presenter's tag, and wraps the call in the view's showLoading and hideLoading. The Boolean in
 * the response's data field goes unchanged to the view's onSuccess.
 */
package com.lk.produce.login.forgetPwd;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.login.entity.ResetPwdSenderEmailParams;

import com.lzy.okgo.model.Response;

import com.lzy.okgo.request.PostRequest;

import app.common2.JsonUtils;

import com.lzy.okgo.OkGo;

public class ForgetPwdPresenter extends BasePresenter {

    public void sendResetEmail(ResetPwdSenderEmailParams params) {
        if (getView() != null) {
            getView().showLoading();
        }
        PostRequest request = OkGo.post(HttpConstants.BASE_URL + "user/resetPwdSenderEmail")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params));
        request.execute(new BusCallback<BaseResp<Boolean>>() {
            @Override
            public void onFinish() {
                // OkGo calls onFinish when the request ends, so the loading state is cleared after
                // both success and error.
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onSuccess(Response<BaseResp<Boolean>> response) {
                super.onSuccess(response);
                if (getView() != null) {
                    getView().onSuccess(response.body().data);
                }
            }
        });
    }

}
