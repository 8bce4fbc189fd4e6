/*
 * Posts the invitation form as JSON to lkMiniappShare/createShareCode and hands the response's
 * String data to the attached view's onSuccess.
 */
package com.lk.produce.login.Invitation;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.login.Invitation.entity.CodeParams;

import com.lzy.okgo.model.Response;

import com.lzy.okgo.request.PostRequest;

import app.common2.JsonUtils;

import com.lzy.okgo.OkGo;

public class InvitationPresenter extends BasePresenter {

    public void createShareCode(CodeParams codeParams) {
        // Tagged with getTag() so OkGo can cancel this request together with others carrying the
        // same tag.
        PostRequest<BaseResp<String>> httpRequest = OkGo.<BaseResp<String>>post(HttpConstants.BASE_URL + "lkMiniappShare/createShareCode")
                .tag(getTag());
        httpRequest.upJson(JsonUtils.toJson(codeParams))
                .execute(new BusCallback<BaseResp<String>>() {
                    @Override
                    public void onBusinessSuccess(Response<BaseResp<String>> response, Boolean isCache) {
                        super.onBusinessSuccess(response, isCache);
                        // Skips delivery when no view is attached; otherwise the view gets only
                        // the data field, not the whole BaseResp.
                        if (getView() != null)
                            getView().onSuccess(response.body().data);
                    }
                });
    }
}
