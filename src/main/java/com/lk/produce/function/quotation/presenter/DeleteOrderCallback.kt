/*
 * Reports the deletion of one order to the presenter's view. Success carries the order id given at
 * construction, failure carries only the delete-order-fail tag, and onFinish then hides the
 * loading indicator.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lzy.okgo.model.Response

/**
 * 【删除订单】
 */
class DeleteOrderCallback(private val id: Int, private val presenter: QuotationPresenter) :
    BusCallback<BaseResp<Boolean>>() {

    override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("delete-order-success")
        // The id comes from the constructor, not from the server reply, which holds only a
        // Boolean.
        apiResponse.id = id
        presenter.view?.onSuccess(apiResponse)
    }

    override fun onError(response: Response<BaseResp<Boolean>>?) {
        super.onError(response)
        val apiResponse = ApiResponse("delete-order-fail")
        presenter.view?.onError(apiResponse)
    }

    override fun onFinish() {
        super.onFinish()
        presenter.view?.hideLoading()
    }
}
