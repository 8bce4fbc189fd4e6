/*
 * Delivers the result of a paged signing-company request. On success the page's list, or an empty
 * list when body, data or list is null, is sent as "sign_company_success", and a failure is sent
 * as "sign_company_fail". Either result goes to the given callback, or to the presenter's view
 * when the callback is null.
 */
package com.lk.produce.function.contract.presenter

import app.common2.ValueCallback2
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lzy.okgo.model.Response
import mvp.ApiResponse

/**
 * presenter.view is read only when the reply arrives, not when this object is built, so the view
 * current at that moment receives it.
 */
class SelectErpContractSigningCompanyByPageCallback(
    private val callback: ValueCallback2<ApiResponse<*>>?,
    private val presenter: OrderFilterPresenter
) : BusCallback<BaseResp<CommonPagination<OrderFilterDTO>>>() {

    override fun onBusinessSuccess(
        response: Response<BaseResp<CommonPagination<OrderFilterDTO>>>,
        fromCache: Boolean
    ) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("sign_company_success")
        val list = response.body()?.data?.list ?: mutableListOf()
        apiResponse.data = list
        if (callback == null) {
            presenter.view?.onSuccess(apiResponse)
        } else {
            callback.invoke(apiResponse)
        }
    }

    override fun onError(response: Response<BaseResp<CommonPagination<OrderFilterDTO>>>?) {
        super.onError(response)
        val apiResponse = ApiResponse("sign_company_fail")
        if (callback == null) {
            presenter.view?.onError(apiResponse)
        } else {
            callback.invoke(apiResponse)
        }
    }

}
