/*
 * Reports a discount edit either as a plain true or false to the caller's ValueCallback2 or, with
 * no callback, as a discount-success or discount-fail ApiResponse to the presenter's view.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.quotation.entity.DiscountParam
import app.common2.ValueCallback2
import com.lzy.okgo.model.Response

class EditDiscountCallback(private val param: DiscountParam?, private val function: ValueCallback2<Boolean>?, private val presenter: QuotationPresenter) :
    BusCallback<BaseResp<Boolean>>() {
    override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("discount-success")
        apiResponse.data = param
        function?.let {
            // The callback gets true on any business success, ignoring the server's Boolean; the
            // echoed DiscountParam in apiResponse only reaches the view.
            it.invoke(true)
        } ?: kotlin.run {
            presenter.view?.onSuccess(apiResponse)
        }
    }

    override fun onError(response: Response<BaseResp<Boolean>>?) {
        super.onError(response)
        val apiResponse = ApiResponse("discount-fail")
        function?.let {
            it.invoke(false)
        } ?: kotlin.run {
            presenter.view?.onError(apiResponse)
        }
    }
}
