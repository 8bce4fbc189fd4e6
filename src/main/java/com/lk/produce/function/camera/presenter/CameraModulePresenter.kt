/*
 * Fetches the dictionary entries for camera modules and hands the list straight to the view. It
 * posts the same endpoint with the same JSON params as CameraListPresenter.queryCameraModules, but
 * does not chain a status lookup. It reports under the "live-camera-fail" and
 * "live-camera-success" keys and hides loading in onFinish whichever way the request ends.
 */
package com.lk.produce.function.camera.presenter

import app.common2.JsonUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.camera.entity.CameraModuleParam
import com.lk.produce.function.camera.entity.CameraModuleResp
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import mvp.ApiResponse

class CameraModulePresenter : BasePresenter() {

    fun queryModules(params:CameraModuleParam) {
        val json = JsonUtils.toJson(params)
        OkGo.post<BaseResp<CommonPagination<CameraModuleResp>>>(HttpConstants.BASE_URL+"sysDic/selectSysDicByDicTypeId").tag(tag).upJson(json).execute(object :
            BusCallback<BaseResp<CommonPagination<CameraModuleResp>>>() {
            override fun onError(response: Response<com.lk.produce.core.http.BaseResp<CommonPagination<CameraModuleResp>>>
            ) {
                super.onError(response)
                view?.onError(ApiResponse("live-camera-fail"))
            }

            override fun onFinish() {
                super.onFinish()
                view?.hideLoading()
            }


            override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<CameraModuleResp>>>, isCache: Boolean) {
                super.onBusinessSuccess(response, isCache)
                // A missing page or list becomes an empty list. An empty result still reaches
                // onSuccess with result set, unlike the chained module query, which leaves result
                // unset.
                val data = response.body().data?.list ?: arrayListOf()
                view?.onSuccess(ApiResponse("live-camera-success").apply {
                    result=data
                })
            }

        })
    }

}
