package com.lk.produce.function.financial.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.financial.entity.FinancialDataParam
import com.lk.produce.function.financial.entity.FinancialProjectEntity
import k2.ApiResponse
import k2.MvpView
import la.HttpResponse
import app.common2.JsonUtils
import z9.HttpClient

/**
 * One request with no month/day mode, so the response's dateType is never set.
 */
class FinancialDataPresenter : BasePresenter<MvpView<ApiResponse<FinancialProjectEntity>>>() {

    //获取总账数据
    fun requestFinancialData(param: FinancialDataParam) {
        view.showLoading()
        val url = "${HttpConstants.BASE_URL}lkFinancial/selectLkFinancialNew"
        HttpClient.post(url)
            .tag(tag)
            .jsonBody(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<FinancialProjectEntity>>() {
                // Errors end here. The view gets no onError, only hideLoading through onFinish.
                override fun onError(response: HttpResponse<BaseResp<FinancialProjectEntity>>?) {
                    super.onError(response)
                }

                // view is read when the callback runs, so a view detached in the meantime is
                // skipped by ?.
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                // data may be null and is passed on as is. The tag "financial-data-success"
                // identifies it.
                override fun onBusinessSuccess(response: HttpResponse<BaseResp<FinancialProjectEntity>>, error: Boolean) {
                    super.onBusinessSuccess(response, error)
                    val data = response.body().data
                    val apiResponse = ApiResponse<FinancialProjectEntity>("financial-data-success")
                    apiResponse.data = data
                    view?.onSuccess(apiResponse)
                }
            })
    }
}
