/*
 * Reports how a line removal went. A caller callback gets only a Boolean: false on error and true
 * on business success. Without a callback, the view gets an ApiResponse tagged "remove-line-fail"
 * or "remove-line-success". onFinish hides the loading indicator.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import app.common2.ValueCallback2
import com.lzy.okgo.model.Response
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.quotation.entity.LineRemoveParam

class RemoveLineCallback(
    private val param: LineRemoveParam,
    private val function: ValueCallback2<Boolean>?,
    private val presenter: QuotationPresenter
) : BusCallback<BaseResp<Boolean>>() {

    override fun onError(response: Response<BaseResp<Boolean>>?) {
        super.onError(response)
        val apiResponse = ApiResponse("remove-line-fail")
        function?.invoke(false) ?: presenter.getView()?.onError(apiResponse)
    }

    override fun onFinish() {
        super.onFinish()
        presenter.getView()?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("remove-line-success").apply {
            // The response body is not read; the LineRemoveParam that was sent is returned as data
            // instead.
            this.data = param
        }
        function?.invoke(true) ?: presenter.getView()?.onSuccess(apiResponse)
    }

}
