/*
 * Loads contract info and order detail from the scheduling endpoints, and passes the results to
 * the view as ApiResponse objects keyed by success or fail strings. Contract loading first checks
 * the logged-in user's permit list on the client. Without the ERP permit it reports failure and
 * sends no request. Both methods show loading first and hide it in onFinish once the request ends.
 */
package com.lk.produce.function.go.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.go.entity.DetailByOrderParams
import com.lk.produce.function.go.entity.GoByPageEntity
import com.lk.produce.function.scheduling.entity.SchedulingDetailResp
import app.common2.JsonUtils
import mvp.ApiResponse
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.json.JSONObject

class FactoryDetailPresenter : BasePresenter() {
    fun loadContractInfo(params: DetailByOrderParams) {
        view?.showLoading()
        // The ERP permission is required to query contract info
        var isHasPermit = false
        // A permit matches by substring, so for example "APP:rankingSystem:scheduSystem:ERP:view"
        // also grants access. A null permission object or permit list skips the loop and leaves
        // isHasPermit false.
        LoginHelper.getPermission()?.permitList?.forEach {
            if (it.contains("APP:rankingSystem:scheduSystem:ERP")) {
                isHasPermit = true
            }
        }
        // No request is sent on this path, so no onFinish will run, and hideLoading must be called
        // here before returning.
        if (!isHasPermit) {
            val errResp = ApiResponse("go-erp-fail")
            view.onError(errResp)
            view.hideLoading()
            return
        }
        OkGo.post<BaseResp<SchedulingDetailResp>>(HttpConstants.BASE_URL + "scheduling/queryContractInfoByOrderNo")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<SchedulingDetailResp>>() {
                override fun onError(response: Response<BaseResp<SchedulingDetailResp>>) {
                    super.onError(response)
                    // This reuses the same go-erp-fail key as the missing-permission case, so the
                    // view receives identical responses for both failures.
                    val resp = ApiResponse("go-erp-fail")
                    view.onError(resp)
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<SchedulingDetailResp>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val resp = ApiResponse("go-erp-success")
                    // The payload comes from the response body; the Boolean argument only says
                    // whether the response came from the cache.
                    resp.data = response.body().data
                    // Within this file, only this success path sets code explicitly, to 1.
                    resp.code = 1
                    view.onSuccess(resp)
                }
            })
    }

    fun loadOrderDetail(id: Int) {
        view?.showLoading()
        // The body is a hand-built JSONObject with a single id field rather than a serialized
        // params object. For example, id 42 sends {"id":42}.
        val params = JSONObject()
        params.put("id", id)

        OkGo.post<BaseResp<GoByPageEntity>>(HttpConstants.BASE_URL + "scheduling/queryOrderDetailById")
            .tag(tag)
            .upJson(params)
            .execute(object : BusCallback<BaseResp<GoByPageEntity>>() {
                override fun onError(response: Response<BaseResp<GoByPageEntity>>) {
                    super.onError(response)
                    val errResp = ApiResponse("order-detail-fail")
                    // The failure response is delivered through onSuccess, so the view can tell it
                    // apart only by the order-detail-fail key.
                    view?.onSuccess(errResp)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<GoByPageEntity>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val resp = ApiResponse("order-detail-success")
                    resp.data = response.body().data
                    view?.onSuccess(resp)
                }
            })
    }
}
