/*
 * Runs the cash pool statistic queries. Each method shows the loading indicator, picks a month
 * endpoint when dateType is 1 and a day endpoint otherwise, POSTs its params as JSON, and hands
 * the reply to a callback that keeps dateType and calls back into this presenter's view. The
 * callbacks hide the loading indicator when the request ends. Three of the six requests deliver
 * under their own result keys, while the depart fund request and the two range requests share one
 * key, so the view must tell those three apart by other means.
 */
package com.lk.produce.function.financial.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.financial.entity.CashParam
import com.lk.produce.function.financial.entity.FundParam
import mvp.ApiResponse
import mvp.MvpView
import app.common2.JsonUtils
import com.lzy.okgo.OkGo
import com.lk.produce.core.http.BaseResp
import com.lk.produce.function.financial.entity.CashDTO
import com.lk.produce.function.financial.entity.CashMoneyEntity

class CashPresenter : BasePresenter() {

    /**
     * Fetches the bank cash pool totals; the reply is a single CashMoneyEntity rather than a list
     * and is handled by CashTypeCashInfoCallback.
     */
    fun requestTypeCashInfo(dateType: Int, params: CashParam) {
        view.showLoading()
        val url = when (dateType) {
//            1 按月查询，其他按日查询
            1 -> "${HttpConstants.BASE_URL}fund/selectBankEveryMonthFundByDate"
            else -> "${HttpConstants.BASE_URL}fund/selectBankEveryDaliyFundByDate"
        }
        // The body is the CashParam serialized with JsonUtils, and the tag lets OkGo cancel the
        // request by this presenter's tag.
        OkGo.post<BaseResp<CashMoneyEntity>>(url)
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(CashTypeCashInfoCallback(dateType, this))
    }

    fun requestTypeCategoryInfo(dateType: Int, params: CashParam) {
        view.showLoading()
        val url = when (dateType) {
            1 -> "${HttpConstants.BASE_URL}fund/selectClassFicationFundByMonth"
            else -> "${HttpConstants.BASE_URL}fund/selectClassFicationFundByDate"
        }
        OkGo.post<BaseResp<List<CashDTO>>>(url)
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(CashTypeCategoryInfoCallback(dateType, this))
    }

    /**
     * For dateType 1 the month department endpoint is used; any other value, for example 0 or 2,
     * goes to the daily one.
     */
    fun requestTypeDepartmentInfo(dateType: Int, params: CashParam) {
        view?.showLoading()
        val url = when (dateType) {
            1 -> "${HttpConstants.BASE_URL}fund/selectDeptMentFundByMonth"
            else -> "${HttpConstants.BASE_URL}fund/selectDeptMentFundByDate"
        }
        OkGo.post<BaseResp<List<CashDTO>>>(url)
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(CashTypeDepartmentInfoCallback(dateType, this))
    }

    /**
     * Takes a FundParam rather than a CashParam; its result key is shared with the two range
     * requests below.
     */
    fun requestDepartFund(dateType: Int, params: FundParam) {
        view?.showLoading()
        val url = when (dateType) {
            1 -> "${HttpConstants.BASE_URL}fund/selectDeptMentMonthFundByDate"
            else -> "${HttpConstants.BASE_URL}fund/selectDeptMentDailyFundByDate"
        }
        OkGo.post<BaseResp<List<CashDTO>>>(url)
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(CashDepartFundCallback(dateType, this))
    }

    fun requestCategoryFundRange(dateType: Int, params: FundParam) {
        view?.showLoading()
//        资金池每日明细
        val url = when (dateType) {
            //按月查询
            1 -> "${HttpConstants.BASE_URL}fund/selectFundDetailByMonthAndClassFication"
            //        按天查询
            else -> "${HttpConstants.BASE_URL}fund/selectFundByDatesAndClassFication"
        }
        // The reply reaches CashCategoryFundRangeCallback, which echoes dateType back so the view
        // can tell a month list from a day list.
        OkGo.post<BaseResp<List<CashDTO>>>(url)
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(CashCategoryFundRangeCallback(dateType, this))
    }

//    部门明细   1 月，其他 日
    fun requestDepartFundRange(dateType: Int, params: FundParam) {
        view?.showLoading()
        val url = when (dateType) {
            1 -> "${HttpConstants.BASE_URL}fund/selectFundByMonthAndDeptMent"
            else -> "${HttpConstants.BASE_URL}fund/selectFundByDeptMentAndDates"
        }
        OkGo.post<BaseResp<List<CashDTO>>>(url)
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(CashDepartFundRangeCallback(dateType, this))
    }


}
