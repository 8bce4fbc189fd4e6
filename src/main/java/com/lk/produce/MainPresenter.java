/*
 * Presenter that posts to userZhEn/getUserZhEnByUsername under HttpConstants.BASE_URL and expects
 * a BaseResp wrapping ZhEnEntity.DataDTO.
 */
package com.lk.produce;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.home.entity.ZhEnEntity;

import com.lzy.okgo.model.Response;

import com.lzy.okgo.OkGo;

public class MainPresenter extends BasePresenter {

    public void fetchUserZhEn() {
        // No body parameters are added. getTag() tags the request so OkGo can find it by that tag.
        // Both callback overrides only delegate to BusCallback, so whatever happens with the
        // result is done by BusCallback.
        OkGo.<BaseResp<ZhEnEntity.DataDTO>>post(HttpConstants.BASE_URL + "userZhEn/getUserZhEnByUsername")
                .tag(getTag())
                .execute(new BusCallback<BaseResp<ZhEnEntity.DataDTO>>() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(Response<BaseResp<ZhEnEntity.DataDTO>> response) {
                        super.onSuccess(response);
                    }
                });
    }
}
