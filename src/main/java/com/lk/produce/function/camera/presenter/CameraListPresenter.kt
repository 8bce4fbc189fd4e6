/*
 * Loads camera lists for the view along three request paths. Each path reports through
 * view.onSuccess or view.onError with a string key and hides loading when it is done.
 * queryGoCameras posts JSON params to the backend, and queryLiveChannels pages through one
 * device's channels on the stream service. queryCameraModules first fetches dictionary entries
 * and, if there are any, chains into requestChannelStatus, which builds a batch status request
 * from each entry's remark. Every request is tagged with the presenter's tag, which lets OkGo
 * cancel them by that tag.
 */
package com.lk.produce.function.camera.presenter

import android.net.Uri
import android.text.TextUtils
import app.common2.JsonUtils
import app.common2.ListUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.camera.entity.CameraModuleParam
import com.lk.produce.function.camera.entity.CameraModuleResp
import com.lk.produce.function.camera.entity.GoCameraEntity
import com.lk.produce.function.camera.entity.GoCameraParams
import com.lk.produce.function.camera.entity.LiveCameraEntity
import com.lk.produce.function.camera.entity.RegularCameraStatusParam
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import mvp.ApiResponse

class CameraListPresenter: BasePresenter() {

    /**
     * The params are serialized to JSON as the POST body, and the whole GoCameraEntity is handed
     * over as the result.
     */
    fun queryGoCameras(params:GoCameraParams) {
        OkGo.post<BaseResp<GoCameraEntity>>(HttpConstants.BASE_URL+"hk/queryHkCameraFromEs").tag(tag).upJson(JsonUtils.toJson(params)).execute(object :
            BusCallback<BaseResp<GoCameraEntity>>() {
            override fun onError(response: Response<com.lk.produce.core.http.BaseResp<GoCameraEntity>>
            ) {
                super.onError(response)
                view?.onError(ApiResponse("camera-list-fail"))
            }

            override fun onFinish() {
                super.onFinish()
                // OkGo calls onFinish after both success and error, so loading is hidden either
                // way.
                view?.hideLoading()
            }


            override fun onBusinessSuccess(response: Response<com.lk.produce.core.http.BaseResp<GoCameraEntity>>, isCache: Boolean) {
                super.onBusinessSuccess(response, isCache)
                val data = response.body().data
                // result is null when the response body carries no data.
                view?.onSuccess(ApiResponse("camera-list-success").apply {
                    result=data
                })
            }

        })

    }


    /**
     * pageNum and pageSize go into the page and count query parameters. The keyword is appended
     * only when it is non-empty and is encoded with Uri.encode, e.g. "gate 1" becomes
     * "&query=gate%201".
     */
    fun queryLiveChannels(deviceId:String,pageNum:Int,pageSize:Int,keyword:String?) {
        OkGo.get<BaseResp<CommonPagination<LiveCameraEntity>>>("https://stream.example:8443/resource-stream/api/device/query/devices/$deviceId/channels?page=$pageNum&count=$pageSize"+if (!TextUtils.isEmpty(keyword)) "&query=${Uri.encode(keyword)}" else "").tag(tag).execute(object :
            BusCallback<BaseResp<CommonPagination<LiveCameraEntity>>>() {
            override fun onError(response: Response<com.lk.produce.core.http.BaseResp<CommonPagination<LiveCameraEntity>>>
            ) {
                super.onError(response)
                view?.onError(ApiResponse("live-camera-fail"))
            }

            override fun onFinish() {
                super.onFinish()
                view?.hideLoading()
            }


            override fun onBusinessSuccess(response: Response<com.lk.produce.core.http.BaseResp<CommonPagination<LiveCameraEntity>>>, isCache: Boolean) {
                super.onBusinessSuccess(response, isCache)
                // A missing page or list becomes an empty list, so the view always gets a non-null
                // list here.
                val data = response.body().data?.list ?: arrayListOf()
                view?.onSuccess(ApiResponse("live-camera-success").apply {
                    result=data
                })
            }

        })

    }


    /**
     * 查询摄像头模块
     */
    fun queryCameraModules(params: CameraModuleParam) {
        val json = JsonUtils.toJson(params)
        OkGo.post<BaseResp<CommonPagination<CameraModuleResp>>>(HttpConstants.BASE_URL+"sysDic/selectSysDicByDicTypeId").tag(tag).upJson(json).execute(object :
            BusCallback<BaseResp<CommonPagination<CameraModuleResp>>>() {
            // There is no onFinish override here, so loading is hidden on error and on an empty
            // success. On a non-empty success, the status request's onFinish hides it.
            override fun onError(response: Response<com.lk.produce.core.http.BaseResp<CommonPagination<CameraModuleResp>>>
            ) {
                super.onError(response)
                view?.onError(ApiResponse("live-camera-fail"))
                view?.hideLoading()
            }

            override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<CameraModuleResp>>>, isCache: Boolean) {
                super.onBusinessSuccess(response, isCache)
                val data = response.body().data?.list ?: arrayListOf()
                // With no modules, the view is told it succeeded but result is left unset, and no
                // status request is sent.
                if (ListUtils.isEmpty(data)){
                    view?.onSuccess(ApiResponse("live-camera-success"))
                    view?.hideLoading()
                }else{
                    // Loading stays visible until the chained status request finishes.
                    requestChannelStatus(data)
                }
            }

        })
    }




    /**
     * 批量查询在线状态
     */
    private fun requestChannelStatus(dictResp:List<CameraModuleResp>){
        val channelStatusBean= RegularCameraStatusParam()
        channelStatusBean.dtoList= arrayListOf()
        dictResp.forEach {
            // Each remark is split on commas, and the second part is passed first. For example,
            // "A,B" gives DToListItem("B", "A"), and a remark without a comma passes null as the
            // first argument.
            val dtoListBean = RegularCameraStatusParam.DToListItem(it.remark.split(",").getOrNull(1), it.remark.split(",").getOrNull(0))
            channelStatusBean.dtoList.add(dtoListBean)
        }
        // The view receives this response's LiveCameraEntity list under the same success key, not
        // the module entries fetched before it.
        OkGo.post<BaseResp<List<LiveCameraEntity>>>("https://stream.example:8443/resource-stream/api/v1/stream/selectChannelStatus").tag(tag).upJson(JsonUtils.toJson(channelStatusBean)).execute(object :
            BusCallback<BaseResp<List<LiveCameraEntity>>>(){
            override fun onError(response: Response<BaseResp<List<LiveCameraEntity>>>) {
                super.onError(response)
                // This handler does not hide loading itself; onFinish below does that after the
                // error.
                view?.onError(ApiResponse("live-camera-fail"))
            }

            override fun onFinish() {
                super.onFinish()
                view?.hideLoading()
            }

            override fun onBusinessSuccess(response: Response<BaseResp<List<LiveCameraEntity>>>, isCache: Boolean) {
                super.onBusinessSuccess(response, isCache)
                val data = response.body().data
                view?.onSuccess(ApiResponse("live-camera-success").apply {
                    // A null data list is replaced by an empty list.
                    result=data?: arrayListOf<LiveCameraEntity>()
                })
            }


        })
    }



}
