/*
 * Sends the result of the drafts query to the callback given by the caller, or to the presenter's
 * view when there is no callback. A failure is reported as an ApiResponse tagged
 * "query-drafts-fail". A success is tagged "query-drafts-success" and carries the body's DraftsDTO
 * as its data.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import app.common2.ValueCallback2
import com.lzy.okgo.model.Response
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.quotation.entity.DraftsDTO

class QueryDraftsCallback(
    private val function: ValueCallback2<ApiResponse<*>>?,
    private val presenter: QuotationPresenter
) : BusCallback<BaseResp<DraftsDTO>>() {

    override fun onError(response: Response<BaseResp<DraftsDTO>>?) {
        super.onError(response)
        val apiResponse = ApiResponse("query-drafts-fail")
        // When function is null, the result goes to the view, if the presenter currently has one.
        function?.invoke(apiResponse) ?: presenter.getView()?.onError(apiResponse)
    }

    override fun onBusinessSuccess(response: Response<BaseResp<DraftsDTO>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("query-drafts-success").apply {
            this.data = response.body().data
        }
        function?.invoke(apiResponse) ?: presenter.getView()?.onSuccess(apiResponse)
    }

}
