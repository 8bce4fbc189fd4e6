/*
 * Requests one page of general ledger detail entries and passes the page's rows to the view, with
 * the overall record count carried in the dateType field. No loading indicator is shown before the
 * request, yet onFinish still hides it, so any loading indicator the caller showed is hidden when
 * the request ends.
 */
package com.lk.produce.function.financial.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.financial.entity.FinancialDataParam
import com.lk.produce.function.financial.entity.FinancialDetailEntity
import mvp.ApiResponse
import mvp.MvpView
import com.lzy.okgo.model.Response
import app.common2.JsonUtils
import com.lzy.okgo.OkGo

class FinancialDetailPresenter : BasePresenter() {

    //    获取总账明细列表
    fun requestFinancialDetail(params: FinancialDataParam) {
        val url = "${HttpConstants.BASE_URL}lkFinancial/selectLkFinancialByPage"
        OkGo.post<BaseResp<CommonPagination<FinancialDetailEntity>>>(url)
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<CommonPagination<FinancialDetailEntity>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<FinancialDetailEntity>>>?) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<FinancialDetailEntity>>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    // A missing page or missing list becomes an empty mutable list, so the view
                    // always receives a non-null list.
                    val list = response.body().data?.list ?: mutableListOf()
                    val apiResponse = ApiResponse<MutableList<FinancialDetailEntity>>("financial-detail-success")
                    apiResponse.data = list
                    // 总条数
                    apiResponse.dateType = response.body().data?.total ?: 0
                    view?.onSuccess(apiResponse)
                }
            })
    }
}
