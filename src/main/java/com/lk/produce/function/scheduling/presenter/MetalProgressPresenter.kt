/*
 * Requests sheet-metal progress data for the machine-progress screen: a paged list of detail rows
 * and a count summary for one order. Each request is an OkGo JSON POST tagged with the presenter's
 * tag. Each outcome goes to the view wrapped in an ApiResponse whose key ("list-success",
 * "list-fail", "count-success", "count-fail") lets the view tell results apart. Only the detail
 * request touches the loading indicator.
 */
package com.lk.produce.function.scheduling.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.scheduling.entity.DeviceProgressParam
import com.lk.produce.function.scheduling.entity.MetalCountResp
import com.lk.produce.function.scheduling.entity.MetalDetailResp
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import org.json.JSONObject
import app.common2.JsonUtils
import com.lzy.okgo.OkGo

/**
 * 机台进度中的钣金 Presenter
 */
class MetalProgressPresenter : BasePresenter() {
    /**
     * The loading indicator is shown only when pageNum is 1; pages 2 and later load without it.
     */
    fun loadMetalDetails(param: DeviceProgressParam) {
        if (param.pageNum == 1)
            view?.showLoading()
        OkGo.post<BaseResp<CommonPagination<MetalDetailResp>>>(HttpConstants.BASE_URL + "surround/selectMetalInfoDetailByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<MetalDetailResp>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<MetalDetailResp>>>) {
                    super.onError(response)
                    // The failure carries only its key and no data.
                    val error = ApiResponse<List<MetalDetailResp>>("list-fail")
                    view.onError(error)
                }

                override fun onFinish() {
                    super.onFinish()
                    // Runs after success and after error, so loading is hidden even for pages
                    // above 1, where it was never shown.
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<MetalDetailResp>>>,
                    isUseCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isUseCache)
                    val data = response.body().data
                    val success = ApiResponse<List<MetalDetailResp?>>("list-success")
                    // A null list from the server is replaced by an empty list, so the view always
                    // receives a non-null list.
                    success.data = data.list ?: ArrayList()

                    // The server's total is converted to Int and sent with this page's rows, e.g.
                    // total 25 with a page of 10 rows gives count 25 and data of size 10.
                    success.count = data.total.toInt()
                    view.onSuccess(success)
                }

            })
    }

    /**
     * The body is {"orderCode": orderCode}; with org.json, putting a null value leaves the key
     * out, so a null orderCode sends {}.
     */
    fun loadMetalCount(orderCode: String?) {
        val jsonObj = JSONObject()
        jsonObj.put("orderCode", orderCode)
        OkGo.post<BaseResp<MetalCountResp>>(HttpConstants.BASE_URL + "surround/selectMetalInfoDetailCount")
            .tag(tag)
            .upJson(jsonObj)
            .execute(object : BusCallback<BaseResp<MetalCountResp>>() {
                override fun onError(response: Response<BaseResp<MetalCountResp>>) {
                    super.onError(response)
                    val error = ApiResponse<List<MetalCountResp>>("count-fail")
                    view.onError(error)
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<MetalCountResp>>,
                    isUseCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isUseCache)
                    val data = response.body().data
                    val success = ApiResponse<MetalCountResp?>("count-success")
                    // data is passed on as is and may be null.
                    success.data = data
                    view.onSuccess(success)
                }
            })
    }
}
