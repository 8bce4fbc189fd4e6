/*
 * Turns the paged response of the saved-filter request into an ApiResponse for the scheduling
 * view. The response is tagged "filter-list-success" or "filter-list-fail" so the view can tell it
 * apart from other results, and onFinish hides the loading indicator after either outcome.
 */
package com.lk.produce.function.scheduling.presenter

import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import com.lzy.okgo.model.Response
import mvp.ApiResponse

class RequestFilterCallback2(private val presenter: SchedulingPresenter): BusCallback<BaseResp<CommonPagination<ScheduleFilterResp>>>() {

    override fun onError(response: Response<BaseResp<CommonPagination<ScheduleFilterResp>>>) {
        super.onError(response)
        val apiResponse = ApiResponse("filter-list-fail")
        presenter.view.onError(apiResponse)
    }

    override fun onFinish() {
        super.onFinish()
        presenter.view?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<ScheduleFilterResp>>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        // A null list is replaced by an empty list. The total comes from the same pagination body
        // and is narrowed to Int.
        val data = response.body().data.list ?: arrayListOf()
        val apiResponse = ApiResponse("filter-list-success")
        apiResponse.total = response.body().data.total.toInt()
        apiResponse.list = data
        presenter.view.onSuccess(apiResponse)
    }
}
