package com.lk.produce.login.Invitation;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.login.entity.VerifyCodeEntity;
import com.lk.produce.login.entity.VerifyCodeParams;

import model.HttpResponse;

import request.HttpRequest;

import app.common2.JsonUtils;

import client.HttpClient;

public class VerifyCodePresenter extends BasePresenter {

    /**
     * Posts the share code as JSON and passes the returned VerifyCodeEntity to the view, which
     * opens registration only for that type.
     */
    public void verifyShareCode(VerifyCodeParams verifyCodeParams) {
        HttpRequest<BaseResp<VerifyCodeEntity>> httpRequest = (HttpRequest<BaseResp<VerifyCodeEntity>>) HttpClient.post(HttpConstants.BASE_URL + "lkMiniappShare/getUsernameByShareCode")
                .tag(getTag());
        httpRequest.body(JsonUtils.toJson(verifyCodeParams))
                .execute(new BusCallback<BaseResp<VerifyCodeEntity>>() {
                    @Override
                    public void onBusinessSuccess(HttpResponse<BaseResp<VerifyCodeEntity>> response, Boolean isLast) {
                        super.onBusinessSuccess(response, isLast);
                        if (getView() != null)
                            getView().onSuccess(response.getBody().data);
                    }
                });
    }

}
