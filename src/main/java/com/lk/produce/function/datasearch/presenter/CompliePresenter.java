/*
 * Sends JSON POST requests for one file record, its labels, a camera and a channel, and passes the
 * outcomes to the attached view. Each method serializes its params with JsonUtils and handles the
 * reply in an anonymous BusCallback. Results reach the view through onSuccess. The end of a
 * request is signalled by a handleMessage call carrying a string key that the view must match.
 * Three methods share the "update-finish" key, so the view cannot tell them apart by key alone.
 * Every view call is guarded by a null check because the view may already be gone when the reply
 * arrives.
 */
package com.lk.produce.function.datasearch.presenter;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.function.camera.entity.LiveUpdateInfo;
import com.lk.produce.function.camera.entity.UpdateHkCameraParams;
import com.lk.produce.function.datasearch.entity.ComplieCommitParams;
import com.lk.produce.function.datasearch.entity.ComplieEntity;
import com.lk.produce.function.datasearch.entity.ComplieParams;

import app.common2.JsonUtils;

import mvp.ApiResponse;

import com.lzy.okgo.model.Response;

import com.lzy.okgo.OkGo;

public class CompliePresenter extends BasePresenter {


    /**
     * Loads one file record. The loading indicator shown here is paired with hideLoading in
     * onFinish, which OkGo runs after success or error, so the indicator is cleared either way.
     */
    public void fetchComplieEntity(ComplieParams params){
        if (getView() != null) {
            getView().showLoading();
        }
        // Tagging with the presenter's tag lets OkGo cancel this request by that tag.
        OkGo.<BaseResp<ComplieEntity>>post(HttpConstants.BASE_URL+"sysFile/selectById")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params))
                .execute(new BusCallback<BaseResp<ComplieEntity>>() {
                    @Override
                    public void onBusinessSuccess(

                            final Response<BaseResp<ComplieEntity>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        if (getView() != null) {
                            // Passes the unwrapped data field rather than the BaseResp wrapper, so
                            // the view receives the ComplieEntity itself.
                            getView().onSuccess(response.body().data);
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

    /**
     * Unlike fetchComplieEntity, this shows no loading indicator. The view learns that the request
     * has ended from the "update-finish" message sent in onFinish.
     */
    public void updateFileLabel(ComplieCommitParams params){
        OkGo.<BaseResp<Boolean>>post(HttpConstants.BASE_URL+"sysFile/updateFileLabel")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params))
                .execute(new BusCallback<BaseResp<Boolean>>() {
                    @Override
                    public void onBusinessSuccess(

                            final Response<BaseResp<Boolean>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        if (getView() != null) {
                            // The Boolean data from the reply is passed through unchanged.
                            getView().onSuccess(response.body().data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView() != null) {
                            ApiResponse response = new ApiResponse("update-finish");
                            getView().handleMessage(response);
                        }
                    }
                });
    }

    /**
     * Follows the same flow as updateFileLabel against the camera endpoint, with
     * UpdateHkCameraParams as the body.
     */
    public void updateHkCamera(UpdateHkCameraParams params){
        OkGo.<BaseResp<Boolean>>post(HttpConstants.BASE_URL+"hk/updateHkCamera")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params))
                .execute(new BusCallback<BaseResp<Boolean>>() {
                    @Override
                    public void onBusinessSuccess(

                            final Response<BaseResp<Boolean>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        if (getView() != null) {
                            getView().onSuccess(response.body().data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView() != null) {
                            ApiResponse response = new ApiResponse("update-finish");
                            getView().handleMessage(response);
                        }
                    }
                });
    }

    // The url argument is not used; the update always goes to the fixed channel endpoint.
    public void updateChannel(String url,LiveUpdateInfo info){
        // The body is the serialized LiveUpdateInfo, and the address is absolute rather than built
        // from HttpConstants.BASE_URL.
        OkGo.<BaseResp<Boolean>>post("https://media-gateway.example:8443/resource-stream/api/device/query/channel/update")
                .tag(getTag())
                .upJson(JsonUtils.toJson(info))
                .execute(new BusCallback<BaseResp<Boolean>>() {
                    @Override
                    public void onBusinessSuccess(

                            final Response<BaseResp<Boolean>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        if (getView() != null) {
                            // Reports true on any business success without reading the reply's
                            // data field.
                            getView().onSuccess(true);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Sends the same "update-finish" key as updateFileLabel and
                        // updateHkCamera.
                        if (getView() != null) {
                            ApiResponse response = new ApiResponse("update-finish");
                            getView().handleMessage(response);
                        }
                    }
                });
    }

}
