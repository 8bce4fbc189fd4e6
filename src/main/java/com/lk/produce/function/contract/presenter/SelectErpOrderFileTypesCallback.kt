/*
 * Delivers the order file type list. On success the reply's data, or an empty list when body or
 * data is null, is sent as "order_file_type_success", and a failure is sent as
 * "order_file_type_fail". Each result reaches the given callback, or the presenter's view when the
 * callback is null.
 */
package com.lk.produce.function.contract.presenter

import app.common2.ValueCallback2
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lzy.okgo.model.Response
import mvp.ApiResponse

/**
 * The reply is a plain list rather than a page, so unlike the signing-company callback, no list is
 * unwrapped from pagination.
 */
class SelectErpOrderFileTypesCallback(
    private val callback: ValueCallback2<ApiResponse<*>>?,
    private val presenter: OrderFilterPresenter
) : BusCallback<BaseResp<MutableList<OrderFilterDTO>>>() {

    override fun onBusinessSuccess(
        response: Response<BaseResp<MutableList<OrderFilterDTO>>>,
        fromCache: Boolean
    ) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("order_file_type_success")
        val list = response.body()?.data ?: mutableListOf()
        apiResponse.data = list
        if (callback == null) {
            presenter.view?.onSuccess(apiResponse)
        } else {
            callback.invoke(apiResponse)
        }
    }

    override fun onError(response: Response<BaseResp<MutableList<OrderFilterDTO>>>?) {
        super.onError(response)
        val apiResponse = ApiResponse("order_file_type_fail")
        if (callback == null) {
            presenter.view?.onError(apiResponse)
        } else {
            callback.invoke(apiResponse)
        }
    }
}
