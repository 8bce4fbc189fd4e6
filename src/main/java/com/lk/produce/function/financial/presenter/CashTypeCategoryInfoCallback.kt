/*
 * Forwards the list from CashPresenter's category statistics request to its view with the dateType
 * that chose the endpoint, and hides the loading indicator when the request ends.
 */
package com.lk.produce.function.financial.presenter

import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.financial.entity.CashDTO
import mvp.ApiResponse
import com.lzy.okgo.model.Response

/**
 * 获取统计资金池数据回调
 */
internal class CashTypeCategoryInfoCallback constructor(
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
        // Among CashPresenter's callbacks, only this one sends this key, so the view can recognise
        // a category reply by it.
        val apiResponse = ApiResponse<List<CashDTO>>("cash-category-success")
        apiResponse.data = list
        apiResponse.dateType = dateType
        presenter.view?.onSuccess(apiResponse)
    }
}
