/*
 * Posts registration details as JSON to lkMiniappShare/registerUserByShareCode, forwards the
 * Boolean data to the view's onSuccess and, once the request ends, calls the view's hideLoading.
 */
package com.lk.produce.login.Invitation;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.login.entity.InvitationRegParams;

import com.lzy.okgo.model.Response;

import com.lzy.okgo.request.PostRequest;

import app.common2.JsonUtils;

import com.lzy.okgo.OkGo;

public class InvitationRegPresenter extends BasePresenter {

    public void registerByShareCode(InvitationRegParams regParams) {
        // Tagged with getTag() like the other requests here, so it can be cancelled by that tag.
        PostRequest<BaseResp<Boolean>> httpRequest = OkGo.<BaseResp<Boolean>>post(HttpConstants.BASE_URL + "lkMiniappShare/registerUserByShareCode")
                .tag(getTag());
        httpRequest.upJson(JsonUtils.toJson(regParams))
                .execute(new BusCallback<BaseResp<Boolean>>() {
                    @Override
                    public void onBusinessSuccess(Response<BaseResp<Boolean>> response, Boolean isCache) {
                        super.onBusinessSuccess(response, isCache);
                        // Skips delivery when getView() returns null.
                        if (getView() != null)
                            getView().onSuccess(response.body().data);
                    }
                    @Override
                    public void onFinish() {
                        // onFinish runs after success or failure, so the loading state is cleared
                        // either way; the view null check covers a detached screen.
                        super.onFinish();
                        if (getView() != null)
                            getView().hideLoading();
                    }
                });
    }


}
