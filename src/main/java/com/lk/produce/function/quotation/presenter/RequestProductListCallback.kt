/*
 * Delivers the product list to the caller's callback, or to the presenter's view when there is no
 * callback. Errors are reported as "list-fail". Success is reported as "list-success", with the
 * body's list as data, or an empty list when data is null. onFinish hides the view's loading
 * indicator.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import app.common2.ValueCallback2
import com.lzy.okgo.model.Response
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.quotation.entity.ProductItemDTO

class RequestProductListCallback(
    private val function: ValueCallback2<ApiResponse<*>>?,
    private val presenter: QuotationPresenter
) : BusCallback<BaseResp<List<ProductItemDTO>>>() {

    override fun onError(response: Response<BaseResp<List<ProductItemDTO>>>?) {
        super.onError(response)
        val apiResponse = ApiResponse("list-fail")
        function?.invoke(apiResponse) ?: presenter.getView()?.onError(apiResponse)
    }

    override fun onFinish() {
        super.onFinish()
        presenter.getView()?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<List<ProductItemDTO>>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("list-success").apply {
            this.data = response.body().data ?: ArrayList<Any>()
            // total is always set to 0 here, because this response carries no count.
            this.total = 0
        }
        function?.invoke(apiResponse) ?: presenter.getView()?.onSuccess(apiResponse)
    }

}
