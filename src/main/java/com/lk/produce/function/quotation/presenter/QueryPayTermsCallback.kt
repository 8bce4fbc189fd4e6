/*
 * Sends payment-term list results only to the presenter's view, because this callback takes no
 * caller function. Errors report "pick-list-fail". Success reports "pick-list-success", with the
 * page's list as data and its total as total. onFinish hides the view's loading indicator.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import com.lzy.okgo.model.Response
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.quotation.entity.PaymentTermDTO

class QueryPayTermsCallback(
    private val presenter: QuotationPresenter
) : BusCallback<BaseResp<CommonPagination<PaymentTermDTO>>>() {

    override fun onError(response: Response<BaseResp<CommonPagination<PaymentTermDTO>>>?) {
        super.onError(response)
        presenter.getView()?.onError(ApiResponse("pick-list-fail"))
    }

    override fun onFinish() {
        super.onFinish()
        presenter.getView()?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<PaymentTermDTO>>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("pick-list-success").apply {
            // A missing body, data or list becomes an empty list, and a missing total becomes 0,
            // so the view is never handed null for either field.
            this.data = response.body()?.data?.list ?: ArrayList<Any>()
            this.total = response.body()?.data?.total ?: 0
        }
        presenter.getView()?.onSuccess(apiResponse)
    }

}
