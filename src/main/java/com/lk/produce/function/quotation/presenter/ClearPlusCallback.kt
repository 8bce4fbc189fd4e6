/*
 * Reports the result of a clear request to a caller-supplied ValueCallback2, or to the presenter's
 * view as a clear-plus-success or clear-plus-fail ApiResponse when no callback was given.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import app.common2.ValueCallback2
import com.lzy.okgo.model.Response

/**
 * 清空加价回调
 */
class ClearPlusCallback(
    private val function: ValueCallback2<Boolean>?,
    private val presenter: QuotationPresenter
) : BusCallback<BaseResp<Boolean>>() {
    override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        function?.let {
            it(response.body().data)
        } ?: kotlin.run {
            val apiResponse = ApiResponse("clear-plus-success")
            presenter.view?.onSuccess(apiResponse)
        }
    }

    override fun onError(response: Response<BaseResp<Boolean>>?) {
        super.onError(response)

        function?.let {
            // An error reaches the callback as false, so the callback cannot tell a failed request
            // from a server reply of false.
            it(false)
        } ?: kotlin.run {
            val apiResponse = ApiResponse("clear-plus-fail")
            presenter.view?.onError(apiResponse)
        }
    }
}
