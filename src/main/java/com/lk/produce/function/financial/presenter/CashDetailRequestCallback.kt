/*
 * Hands the fund list from CashDetailPresenter.requestDetail back to its view with the request's
 * dateType, reports failures with a null argument, and hides the loading indicator when the
 * request ends.
 */
package com.lk.produce.function.financial.presenter

import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.financial.entity.CashDTO
import mvp.ApiResponse
import com.lzy.okgo.model.Response

internal class CashDetailRequestCallback constructor(
    private val dateType: Int,
    private val presenter: CashDetailPresenter
) : BusCallback<BaseResp<List<CashDTO>>>() {
    override fun onError(response: Response<BaseResp<List<CashDTO>>>?) {
        super.onError(response)
        presenter.view?.onError(null)
    }

    override fun onFinish() {
        super.onFinish()
        presenter.view?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<List<CashDTO>>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val list = response.body().data
        // CashDetailAbstractCallback sends the same key, so the view cannot tell a detail reply
        // from a summary reply by the key alone.
        val apiResponse = ApiResponse<List<CashDTO>>("cash-detail-success")
        apiResponse.data = list
        apiResponse.dateType = dateType
        presenter.view?.onSuccess(apiResponse)
    }
}
