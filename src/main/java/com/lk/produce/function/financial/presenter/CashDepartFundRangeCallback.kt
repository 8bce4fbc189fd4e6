/*
 * Delivers the list from CashPresenter's department fund range request to its view, tagged with
 * the dateType of the request, and hides the loading indicator when the request ends.
 */
package com.lk.produce.function.financial.presenter

import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.financial.entity.CashDTO
import mvp.ApiResponse
import com.lzy.okgo.model.Response

internal class CashDepartFundRangeCallback constructor(
    private val dateType: Int,
    private val presenter: CashPresenter
) : BusCallback<BaseResp<List<CashDTO>>>() {
    /**
     * On error only the base handling runs; the view sees just the loading indicator being hidden
     * by onFinish.
     */
    override fun onError(response: Response<BaseResp<List<CashDTO>>>?) {
        super.onError(response)
    }

    override fun onFinish() {
        super.onFinish()
        presenter.view?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<List<CashDTO>>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val list = response.body().data
        val apiResponse = ApiResponse<List<CashDTO>>("cash-detail-success")
        apiResponse.data = list
        apiResponse.dateType = dateType
        presenter.view?.onSuccess(apiResponse)
    }
}
