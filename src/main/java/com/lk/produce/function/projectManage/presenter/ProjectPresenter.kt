/*
 * Sends two project requests as JSON POSTs. createProjectNo asks the "approve/createNo" endpoint
 * for a new number with the fixed prefix "PRO". It shows loading, hands the returned String? to
 * the view under "create-no-success", and hides loading in onFinish. projectScan posts a ScanParam
 * and calls only the superclass on success and error. This class itself passes no scan result to
 * the view and shows no loading for it.
 */
package com.lk.produce.function.projectManage.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.projectManage.entity.ScanParam
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import app.common2.JsonUtils
import mvp.ApiResponse
import org.json.JSONObject

class ProjectPresenter : BasePresenter() {
    fun createProjectNo() {
        view?.showLoading()
        OkGo.post<BaseResp<String?>>(HttpConstants.BASE_URL + "approve/createNo")
            .tag(this.tag)
            .upJson(JSONObject().apply {
                // The prefix is sent as a fixed literal, so every number requested here uses
                // "PRO".
                put("prefix", "PRO")
            })
            .execute(object: BusCallback<BaseResp<String?>>() {
                override fun onError(response: Response<BaseResp<String?>>?) {
                    super.onError(response)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<String?>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    // Passes the server string unchanged, so the view must handle a null number.
                    val datas = response.body().data
                    val apiResponse = ApiResponse<String?>("create-no-success")
                        .apply { data = datas }
                    view.onSuccess(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * Reports no result to the view, so a caller that needs the outcome gets nothing from this
     * class. It also has no onFinish override, so any loading shown before the call is not hidden
     * here.
     */
    fun projectScan(param: ScanParam) {
        OkGo.post<BaseResp<Any?>>(HttpConstants.BASE_URL + "project/scanProjectQrCode")
            .tag(this.tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object: BusCallback<BaseResp<Any?>>() {
                override fun onError(response: Response<BaseResp<Any?>>?) {
                    super.onError(response)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Any?>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                }
            })
    }
}
