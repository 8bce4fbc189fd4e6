/*
 * Starts and stops camera streams on the stream service, identified by device and channel ids.
 * requestLiveUrl and requestPlaybackUrl are tagged and retried up to 3 times. Each delivers the
 * returned CameraLiveEntity to the view under its own success or failure key and hides loading
 * when the request finishes. stopLive and stopPlayBackLive are fire-and-forget: they are untagged,
 * never notify the view, and only turn off the callback's error toast.
 */
package com.lk.produce.function.camera.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.camera.entity.CameraLiveEntity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import mvp.ApiResponse

class CameraLivePresenter : BasePresenter() {

    fun requestLiveUrl(deviceId:String,channelId:String) {
        // retryCount(3) makes OkGo retry a failed request up to 3 more times before onError runs.
        OkGo.get<BaseResp<CameraLiveEntity>>("https://stream.example:8443/resource-stream/api/play/start/${deviceId}/${channelId}")
            .tag(tag).retryCount(3).execute(object : BusCallback<BaseResp<CameraLiveEntity>>() {
            override fun onError(response: Response<BaseResp<CameraLiveEntity>>) {
                super.onError(response)
                view?.onError(ApiResponse("live-url-fail"))
            }

            override fun onFinish() {
                super.onFinish()
                view?.hideLoading()
            }

            override fun onBusinessSuccess(response: Response<com.lk.produce.core.http.BaseResp<CameraLiveEntity>>, isCache: Boolean) {
                super.onBusinessSuccess(response, isCache)
                val data = response.body().data
                view?.onSuccess(ApiResponse("live-url-success").apply {
                    result=data
                })
            }

        })

    }


    fun requestPlaybackUrl(startTime:String,endTime:String?,deviceId:String,channelId:String) {
        // startTime and endTime are put into the query string exactly as given, with no encoding.
        OkGo.get<BaseResp<CameraLiveEntity>>("https://stream.example:8443/resource-stream/api/playback/start/${deviceId}/${channelId}?startTime=$startTime&endTime=$endTime")
            .tag(tag).retryCount(3).execute(object : BusCallback<BaseResp<CameraLiveEntity>>() {
            override fun onError(response: Response<BaseResp<CameraLiveEntity>>) {
                super.onError(response)
                view?.onError(ApiResponse("playback-url-fail"))
            }

            override fun onFinish() {
                super.onFinish()
                view?.hideLoading()
            }

            override fun onBusinessSuccess(response: Response<com.lk.produce.core.http.BaseResp<CameraLiveEntity>>, isCache: Boolean) {
                super.onBusinessSuccess(response, isCache)
                val data = response.body().data
                view?.onSuccess(ApiResponse("playback-url-success").apply {
                    result=data
                })
            }

        })

    }

    fun stopLive(deviceId:String,channelId:String) {
        // The request is not tagged, so cancelling by the presenter's tag does not stop it, and
        // the view never hears how it ended.
        OkGo.get<BaseResp<Any>>("https://stream.example:8443/resource-stream/api/play/stop/${deviceId}/${channelId}").execute(object :
            BusCallback<BaseResp<Any>>(){
            override fun showErrorToast(): Boolean {
                return false
            }
        })

    }


    fun stopPlayBackLive(deviceId:String,channelId:String,streamId:String) {
        // Stopping a playback also needs the streamId in the path, in addition to the device and
        // channel.
        OkGo.get<BaseResp<Any>>("https://stream.example:8443/resource-stream/api/playback/stop/${deviceId}/${channelId}/${streamId}").execute(object :
            BusCallback<BaseResp<Any>>(){
            override fun showErrorToast(): Boolean {
                return false
            }
        })

    }



}
