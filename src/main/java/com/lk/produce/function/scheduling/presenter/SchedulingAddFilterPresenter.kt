/*
 * Sends one filter-criteria object to the server as JSON to store it, and shows the loading
 * indicator until the request finishes. On success, the filter object the server returns goes to
 * the view under the key "add-filter-success". On failure the view gets no onError call; the only
 * visible effect is the loading indicator being hidden in onFinish.
 */
package com.lk.produce.function.scheduling.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import app.common2.JsonUtils
import com.lzy.okgo.OkGo

class SchedulingAddFilterPresenter : BasePresenter() {
    fun addFilter(param: ScheduleFilterResp) {
        view?.showLoading()
        OkGo.post<BaseResp<ScheduleFilterResp>>(HttpConstants.BASE_URL + "filterCriteria/addLkFilterCriteria")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<ScheduleFilterResp>>() {
                // Only the base handling runs here, so a failed add produces no view callback.
                override fun onError(response: Response<BaseResp<ScheduleFilterResp>>) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                    // onFinish runs after both success and error, so the indicator never stays
                    // visible.
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<ScheduleFilterResp>>,
                    isUseCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isUseCache)
                    val data = response.body().data
                    val success = ApiResponse<ScheduleFilterResp>("add-filter-success")
                    success.data = data
                    view.onSuccess(success)
                }
            })
    }
}
