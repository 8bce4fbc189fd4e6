/*
 * Sends the edited profile as JSON to user/updateUserInfo and shows the view's loading state
 * first. On business success it passes the response's Boolean data to the view's onSuccess.
 */
package com.lk.produce.mine.person;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.mine.person.entity.PersonParams;

import com.lzy.okgo.model.Response;

import com.lzy.okgo.request.PostRequest;

import app.common2.JsonUtils;

import com.lzy.okgo.OkGo;

public class PersonPresenter extends BasePresenter {

    public void updateUserInfo(PersonParams params) {
        if (getView() != null) {
            getView().showLoading();
        }
        PostRequest request = OkGo.post(HttpConstants.BASE_URL + "user/updateUserInfo")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params));
        request.execute(new BusCallback<BaseResp<Boolean>>() {
            @Override
            public void onFinish() {
                // Hiding the loading state in onFinish rather than in a result callback clears it
                // after both success and error.
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onBusinessSuccess(Response<BaseResp<Boolean>> response, Boolean isCache) {
                super.onBusinessSuccess(response, isCache);
                if (getView() != null) {
                    // PersonInfoActivity reacts to any Boolean passed here, so a false data value
                    // still triggers its refresh.
                    getView().onSuccess(response.body().data);
                }
            }
        });
    }

}
