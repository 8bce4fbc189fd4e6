/*
 * Posts the camera query parameters as JSON to the paged image endpoint and turns the reply into
 * an ApiResponse for the attached view. Success and failure are told apart by the response tag,
 * "camera-list-success" or "camera-list-fail". OkGo calls onFinish after either outcome, so the
 * loading indicator is hidden in both cases.
 */
package com.lk.produce.function.camera.presenter

import app.common2.JsonUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.camera.entity.CameraParams
import com.lk.produce.function.camera.entity.CameraStaticResp
import mvp.ApiResponse
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class CameraStaticPresenter : BasePresenter() {

    fun loadCameraImages(params: CameraParams) {
        OkGo.post<BaseResp<CommonPagination<CameraStaticResp>>>(HttpConstants.BASE_URL + "hk/selectHkImageByPage")
            .tag(getTag())
            .upJson(JsonUtils.toJson(params))
            .execute(object :BusCallback<BaseResp<CommonPagination<CameraStaticResp>>>(){
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<CameraStaticResp>>>,
                    isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    // Missing page data gives a total of 0 and an empty list rather than null. The
                    // code field carries the request's loop flag as 1 or 0, so the view can tell a
                    // looping refresh from an ordinary load.
                    val resultApiResponse = ApiResponse<List<CameraStaticResp>>("camera-list-success").apply {
                        total = response.body().data?.total?:0
                        code = if (params.loop) 1 else 0
                        data = response.body().data?.list ?: arrayListOf()
                    }
                    view?.onSuccess(resultApiResponse)
                }

                override fun onError(response: Response<BaseResp<CommonPagination<CameraStaticResp>>>) {
                    super.onError(response)
                    // The failure response carries only its tag; no status or message from the
                    // HTTP response is copied into it.
                    val resultApiResponse = ApiResponse<List<CameraStaticResp>>("camera-list-fail").apply {
                    }
                    view?.onError(resultApiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

}
