/*
 * Delivers the single CashMoneyEntity from CashPresenter's bank cash pool request to its view with
 * the request's dateType, and hides the loading indicator when the request ends.
 */
package com.lk.produce.function.financial.presenter

import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.financial.entity.CashMoneyEntity
import mvp.ApiResponse
import com.lzy.okgo.model.Response

/**
 * 获取统计银行数据资金池成功回调
 */
internal class CashTypeCashInfoCallback constructor(
    private val dateType: Int,
    private val presenter: CashPresenter
) : BusCallback<BaseResp<CashMoneyEntity>>() {
    override fun onError(response: Response<BaseResp<CashMoneyEntity>>?) {
        super.onError(response)
    }

    override fun onFinish() {
        super.onFinish()
        presenter.view?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<CashMoneyEntity>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val cashMoney = response.body().data
        // Unlike the list callbacks, the payload is one entity; it is forwarded as is, and nothing
        // is sent if presenter.view is null by now.
        val apiResponse = ApiResponse<CashMoneyEntity>("cash-money-success")
        apiResponse.data = cashMoney
        apiResponse.dateType = dateType
        presenter.view?.onSuccess(apiResponse)
    }
}
