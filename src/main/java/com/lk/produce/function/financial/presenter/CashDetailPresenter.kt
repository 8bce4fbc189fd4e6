/*
 * Issues the two detail queries for the cash detail screen as JSON POSTs of a FundParam, choosing
 * the month or day endpoint from dateType. Replies go to CashDetailRequestCallback or
 * CashDetailAbstractCallback, which hide the loading indicator shown here.
 */
package com.lk.produce.function.financial.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.financial.entity.CashDTO
import com.lk.produce.function.financial.entity.FundParam
import mvp.ApiResponse
import mvp.MvpView
import app.common2.JsonUtils
import com.lzy.okgo.OkGo
import com.lk.produce.core.http.BaseResp

class CashDetailPresenter : BasePresenter() {

    fun requestDetail(dateType: Int, param: FundParam) {
        view?.showLoading()
//        1 按月查询，其他按日查询
        val url = when (dateType) {
            1 -> "${HttpConstants.BASE_URL}fund/selectFundByMonthAndDepartment"
            else -> "${HttpConstants.BASE_URL}fund/selectFundByDateAndDepartment"
        }
        // Example: dateType 2 takes the else branch, so the date endpoint is posted to and 2 is
        // echoed back in the result.
        OkGo.post<BaseResp<List<CashDTO>>>(url)
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(CashDetailRequestCallback(dateType, this))
    }

    fun requestDetail2(dateType: Int, param: FundParam) {
        view?.showLoading()
//        1 月摘要，其他 日摘要
        val url = when (dateType) {
            1 -> "${HttpConstants.BASE_URL}fund/selectAbstractByMonthAndDepartment"
            else -> "${HttpConstants.BASE_URL}fund/selectAbstractByDateAndDepartment"
        }
        // This request is tagged like the detail request, so OkGo's cancel-by-tag covers both.
        OkGo.post<BaseResp<List<CashDTO>>>(url)
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(CashDetailAbstractCallback(dateType, this))
    }

}
