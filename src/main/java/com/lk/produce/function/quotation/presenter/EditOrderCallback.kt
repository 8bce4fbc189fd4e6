/*
 * Reports an order-edit result as an ApiResponse tagged edit-order-success or edit-order-fail. The
 * response goes to the caller's ValueCallback2 if one is given, or otherwise to the presenter's
 * view.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import app.common2.ValueCallback2
import com.lzy.okgo.model.Response

class EditOrderCallback(
    private val function: ValueCallback2<ApiResponse<*>>?,
    private val presenter: QuotationPresenter
) : BusCallback<BaseResp<Boolean>>() {
    override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("edit-order-success")
        // 直接使用服务端返回值
        apiResponse.data = response.body().data
        function?.let {
            it(apiResponse)
        } ?: kotlin.run {
            presenter.view?.onSuccess(apiResponse)
        }
    }

    override fun onError(response: Response<BaseResp<Boolean>>?) {
        super.onError(response)
        // The failure response carries only its tag, with no server message or error body
        // attached.
        val apiResponse = ApiResponse("edit-order-fail")
        function?.let {
            it(apiResponse)
        } ?: kotlin.run {
            presenter.view?.onError(apiResponse)
        }
    }
}
