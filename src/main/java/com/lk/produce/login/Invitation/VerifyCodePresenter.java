/*
 * Posts the entered share code as JSON to lkMiniappShare/getUsernameByShareCode and passes the
 * VerifyCodeEntity in the response data to the view's onSuccess.
 */
package com.lk.produce.login.Invitation;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.login.entity.VerifyCodeEntity;
import com.lk.produce.login.entity.VerifyCodeParams;

import com.lzy.okgo.model.Response;

import com.lzy.okgo.request.PostRequest;

import app.common2.JsonUtils;

import com.lzy.okgo.OkGo;

public class VerifyCodePresenter extends BasePresenter {

    public void verifyShareCode(VerifyCodeParams verifyCodeParams) {
        // The request is tagged with getTag() so OkGo can cancel it by tag.
        PostRequest<BaseResp<VerifyCodeEntity>> httpRequest = OkGo.<BaseResp<VerifyCodeEntity>>post(HttpConstants.BASE_URL + "lkMiniappShare/getUsernameByShareCode")
                .tag(getTag());
        httpRequest.upJson(JsonUtils.toJson(verifyCodeParams))
                .execute(new BusCallback<BaseResp<VerifyCodeEntity>>() {
                    @Override
                    public void onBusinessSuccess(Response<BaseResp<VerifyCodeEntity>> response, Boolean isCache) {
                        // super runs first, so BusCallback's own success handling happens before
                        // the view is told.
                        super.onBusinessSuccess(response, isCache);
                        // Delivers only the data field; nothing is sent when getView() is null.
                        if (getView() != null)
                            getView().onSuccess(response.body().data);
                    }
                });
    }

}
