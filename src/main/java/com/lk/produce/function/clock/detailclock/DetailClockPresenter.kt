/*
 * Fetches check-in records and the department list from the backend and hands the results to the
 * attached view. Each method posts a JSON body with OkGo, tagged with the presenter's tag, and
 * handles the reply in a BusCallback. Errors and business successes go through view?.onError and
 * view?.onSuccess, so nothing is delivered once no view is attached. The two requests are
 * independent and may be called in any order.
 */
package com.lk.produce.function.clock.detailclock

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.CommonParam
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.clock.detailclock.entity.ClockDepartMent
import com.lk.produce.function.clock.detailclock.entity.DetailClockEntity
import com.lk.produce.function.clock.detailclock.entity.DetailClockParams
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import app.common2.JsonUtils
import com.lzy.okgo.OkGo

/**
 * 打卡明细的Presenter
 */
class DetailClockPresenter : BasePresenter() {

    /**
     * Posts the filter params as JSON to the paged record endpoint. On success the view receives
     * the response's data object directly; on error it receives null rather than a wrapped
     * response.
     */
    fun loadClockRecords(params: DetailClockParams) {
        val requestUrl = HttpConstants.BASE_URL + "check/selectUserCheckDataByPage"
        OkGo.post<BaseResp<DetailClockEntity>>(requestUrl)
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<DetailClockEntity>>() {

                override fun onError(response:Response<BaseResp<DetailClockEntity>>) {
                    super.onError(response)
                    view?.onError(null)
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<DetailClockEntity>>, isFromCache:Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    view?.onSuccess(response.body().data)
                }
            })
    }

    fun loadDepartments() {
        val requestUrl = HttpConstants.BASE_URL + "dept/selectDeptAll"
        OkGo.post<BaseResp<List<ClockDepartMent>>>(requestUrl)
            .tag(tag)
            .upJson(JsonUtils.toJson(CommonParam()))
            .execute(object : BusCallback<BaseResp<List<ClockDepartMent>>>() {

                override fun onError(response:Response<BaseResp<List<ClockDepartMent>>>) {
                    super.onError(response)
                    // Department results are wrapped in an ApiResponse carrying a fixed label
                    // string, unlike the record request, so the shared view callbacks receive
                    // something that marks which request they came from.
                    val apiResponse = ApiResponse<List<ClockDepartMent>>("clock-depart-fail")
                    view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<List<ClockDepartMent>>>, isFromCache:Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    val apiResponse = ApiResponse<List<ClockDepartMent>>("clock-depart-success")
                    // A null department list becomes an empty list, so a successful call never
                    // hands the view null data.
                    apiResponse.data = response.body().data ?: mutableListOf()
                    view?.onSuccess(apiResponse)
                }
            })
    }
}
