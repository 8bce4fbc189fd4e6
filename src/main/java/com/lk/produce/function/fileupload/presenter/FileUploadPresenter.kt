/*
 * Sends two JSON POST requests through OkGo and turns their BaseResp replies into ApiResponse
 * objects for the attached view. loadFileList fetches one page of FileUploadEntity items and
 * reports them under the "file-list-success" key along with the server's total. uploadFile submits
 * an UploadFileParam and, when the server answers true, echoes the same param back under
 * "upload-file-result". Both callbacks report failures as onError(null) and end by hiding the
 * view's loading state in onFinish.
 */
package com.lk.produce.function.fileupload.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.fileupload.entity.FileUploadEntity
import com.lk.produce.function.fileupload.entity.UploadFileParam
import app.net.HttpClientFactory
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import okhttp3.OkHttpClient
import app.common2.JsonUtils
import com.lzy.okgo.OkGo

class FileUploadPresenter : BasePresenter() {
    /**
     * A separate client built from these three values; only uploadFile passes it to OkGo, while
     * loadFileList runs on OkGo's default client.
     */
    var httpClient: OkHttpClient = HttpClientFactory.createClient(60000L, 60000L, 120000L)

    fun loadFileList(param: CommonPageParam) {
        // The request is tagged with getTag() so OkGo can match it by that tag; loadFileList never
        // calls showLoading itself, though its onFinish still hides loading.
        OkGo.post<BaseResp<CommonPagination<FileUploadEntity>>>(HttpConstants.BASE_URL + "nas/selectNasNewFiles")
            .tag(getTag())
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<FileUploadEntity>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<FileUploadEntity>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // A null list is replaced by an empty one, so the view always receives a list
                    // together with the server total under the same key.
                    response.body().data.list?.let {
                        val result = ApiResponse<List<FileUploadEntity>>("file-list-success")
                        result.data = it
                        result.total = response.body().data.total.toInt()
                        getView().onSuccess(result)
                    } ?: let {
                        val result = ApiResponse<List<FileUploadEntity>>("file-list-success")
                        result.data = arrayListOf()
                        result.total = response.body().data.total.toInt()
                        getView().onSuccess(result)
                    }
                }

                override fun onError(response: Response<BaseResp<CommonPagination<FileUploadEntity>>>) {
                    super.onError(response)
                    getView().onError(null)
                }

                override fun onFinish() {
                    super.onFinish()
                    getView()?.hideLoading()
                }
            })
    }

    fun uploadFile(param: UploadFileParam) {
        getView()?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "nas/uploadNasFile")
            .client(httpClient)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // When data is false, no success callback reaches the view; the only visible
                    // effect is the loading dismissal in onFinish.
                    if (response.body().data) {
                        val result = ApiResponse<UploadFileParam>("upload-file-result")
                        result.data = param
                        getView().onSuccess(result)
                    }
                }

                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    getView().onError(null)
                }

                // Runs after either success or error, so the loading shown at the start of
                // uploadFile is dismissed in both cases.
                override fun onFinish() {
                    super.onFinish()
                    getView()?.hideLoading()
                }
            })
    }
}
