/*
 * Returns the summary list requested by CashDetailPresenter.requestDetail2 to its view with the
 * request's dateType, reports failures to the view, and hides the loading indicator when the
 * request ends.
 */
package com.lk.produce.function.financial.presenter

import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.financial.entity.CashDTO
import mvp.ApiResponse
import com.lzy.okgo.model.Response

internal class CashDetailAbstractCallback constructor(
    private val dateType: Int,
    private val presenter: CashDetailPresenter
) : BusCallback<BaseResp<List<CashDTO>>>() {
    override fun onError(response: Response<BaseResp<List<CashDTO>>>?) {
        super.onError(response)
        // The error is reported with a null argument, so the view learns that a failure happened
        // but gets nothing from the failed response.
        presenter.view?.onError(null)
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
