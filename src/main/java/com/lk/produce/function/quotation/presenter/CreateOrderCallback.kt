/*
 * Reports an order-creation result as an ApiResponse tagged create-order-success or
 * create-order-fail. The response goes to the caller's ValueCallback2 if one is given, or else to
 * the presenter's view.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import app.common2.ValueCallback2
import com.lzy.okgo.model.Response

class CreateOrderCallback(
    private val function: ValueCallback2<ApiResponse<*>>?,
    private val presenter: QuotationPresenter
) : BusCallback<BaseResp<Boolean>>() {
    override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("create-order-success")
        // The server's Boolean is passed through as is, with no default substituted as the draft
        // callbacks do.
        apiResponse.data = response.body().data
        function?.let {
            it(apiResponse)
        } ?: kotlin.run {
            presenter.view?.onSuccess(apiResponse)
        }
    }

    override fun onError(response: Response<BaseResp<Boolean>>?) {
        super.onError(response)
        // The fail response carries only its tag, with no server message or error body.
        val apiResponse = ApiResponse("create-order-fail")
        function?.let {
            it(apiResponse)
        } ?: kotlin.run {
            presenter.view?.onError(apiResponse)
        }
    }
}
