/*
 * Forwards the list from CashPresenter's department fund request to its view with the dateType
 * that chose the month or day endpoint, and hides the loading indicator when the request finishes.
 */
package com.lk.produce.function.financial.presenter

import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.financial.entity.CashDTO
import mvp.ApiResponse
import com.lzy.okgo.model.Response

internal class CashDepartFundCallback constructor(
    private val dateType: Int,
    private val presenter: CashPresenter
) : BusCallback<BaseResp<List<CashDTO>>>() {
    override fun onError(response: Response<BaseResp<List<CashDTO>>>?) {
        super.onError(response)
    }

    override fun onFinish() {
        super.onFinish()
        presenter.view?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<List<CashDTO>>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        // The data goes on as is, without a null check; if presenter.view is null by now, nothing
        // is delivered.
        val list = response.body().data
        val apiResponse = ApiResponse<List<CashDTO>>("cash-detail-success")
        apiResponse.data = list
        apiResponse.dateType = dateType
        presenter.view?.onSuccess(apiResponse)
    }
}
