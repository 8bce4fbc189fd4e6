package com.lk.produce.function.scheduling.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import la.d_2
import mvp.ApiResponse
import app.common2.o_2
import z9.a_2

class SchedulingAddFilterPresenter : BasePresenter() {
    fun addFilter(param: ScheduleFilterResp) {
        // Shown before the request starts. onFinish hides it whether the request succeeds or
        // fails.
        view?.showLoading()
        a_2.m<BaseResp<ScheduleFilterResp>>(HttpConstants.BASE_URL + "filterCriteria/addLkFilterCriteria")
            .B(tag)
            .E(o_2.d(param))
            .i(object : BusCallback<BaseResp<ScheduleFilterResp>>() {
                // A failure reports nothing to the view beyond the base handling. Only success
                // calls onSuccess with "add-filter-success".
                override fun onError(response: d_2<BaseResp<ScheduleFilterResp>>) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: d_2<BaseResp<ScheduleFilterResp>>,
                    isUseCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isUseCache)
                    val data = response.a().data
                    val success = ApiResponse<ScheduleFilterResp>("add-filter-success")
                    success.data = data
                    view.onSuccess(success)
                }
            })
    }
}
