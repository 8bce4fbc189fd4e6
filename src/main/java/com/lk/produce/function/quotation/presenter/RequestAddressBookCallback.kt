/*
 * Delivers address book results to the caller's callback, or to the presenter's view when no
 * callback was given. Errors are reported as "address-book-fail". Success is reported as
 * "address-book-success", with the page's list as data. onFinish hides the view's loading
 * indicator, whatever the callback path was.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import app.common2.ValueCallback2
import com.lzy.okgo.model.Response
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.quotation.entity.AddressBookDTO

class RequestAddressBookCallback(
    private val function: ValueCallback2<ApiResponse<*>>?,
    private val presenter: QuotationPresenter
) : BusCallback<BaseResp<CommonPagination<AddressBookDTO>>>() {

    override fun onError(response: Response<BaseResp<CommonPagination<AddressBookDTO>>>?) {
        super.onError(response)
        val apiResponse = ApiResponse("address-book-fail")
        function?.invoke(apiResponse) ?: presenter.getView()?.onError(apiResponse)
    }

    override fun onFinish() {
        super.onFinish()
        presenter.getView()?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<AddressBookDTO>>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("address-book-success").apply {
            // A missing body, data or list becomes an empty list. Unlike the pay-terms callback,
            // the pagination total is not copied into the response.
            this.data = response.body()?.data?.list ?: ArrayList<Any>()
        }
        function?.invoke(apiResponse) ?: presenter.getView()?.onSuccess(apiResponse)
    }

}
