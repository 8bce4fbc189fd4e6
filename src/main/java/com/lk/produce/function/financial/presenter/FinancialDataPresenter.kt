/*
 * Fetches the general ledger data in one JSON POST and hands the single FinancialProjectEntity it
 * returns to the view under a fixed key. The callback is an anonymous object, so it reads this
 * presenter's view directly when the reply arrives. It also hides the loading indicator shown
 * before the request.
 */
package com.lk.produce.function.financial.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.financial.entity.FinancialDataParam
import com.lk.produce.function.financial.entity.FinancialProjectEntity
import mvp.ApiResponse
import mvp.MvpView
import com.lzy.okgo.model.Response
import app.common2.JsonUtils
import com.lzy.okgo.OkGo

class FinancialDataPresenter : BasePresenter() {

    //获取总账数据
    fun requestFinancialData(param: FinancialDataParam) {
        view.showLoading()
        val url = "${HttpConstants.BASE_URL}lkFinancial/selectLkFinancialNew"
        // The param is sent as JSON, and the presenter's tag lets OkGo cancel the request by tag.
        OkGo.post<BaseResp<FinancialProjectEntity>>(url)
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<FinancialProjectEntity>>() {
                override fun onError(response: Response<BaseResp<FinancialProjectEntity>>?) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<FinancialProjectEntity>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val data = response.body().data
                    // No dateType is set here, as this query has no month or day mode.
                    val apiResponse = ApiResponse<FinancialProjectEntity>("financial-data-success")
                    apiResponse.data = data
                    view?.onSuccess(apiResponse)
                }
            })
    }
}
