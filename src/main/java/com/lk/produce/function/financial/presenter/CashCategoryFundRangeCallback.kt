/*
 * Hands the list from a category fund range request back to the CashPresenter's view, stamped with
 * the month or day mode that chose the endpoint; the loading indicator is hidden once the request
 * finishes.
 */
package com.lk.produce.function.financial.presenter

import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.financial.entity.CashDTO
import mvp.ApiResponse
import com.lzy.okgo.model.Response

internal class CashCategoryFundRangeCallback constructor(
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
        val list = response.body().data
        // This key is shared with the depart fund callbacks, so the key alone does not identify
        // which request answered.
        val apiResponse = ApiResponse<List<CashDTO>>("cash-detail-success")
        apiResponse.data = list
        apiResponse.dateType = dateType
        presenter.view?.onSuccess(apiResponse)
    }
}
