/*
 * Loads one page of visit records by posting the query as JSON. The list and total count then
 * reach the view wrapped in an ApiResponse labelled "visit-record-list-success". A missing data
 * payload becomes an empty list with total 0. A failed request calls the view's onError with null.
 */
package com.lk.produce.function.visit.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.visit.entity.VisitRecordParam
import com.lk.produce.function.visit.entity.VisitRecordResp
import app.common2.JsonUtils
import mvp.ApiResponse
import mvp.MvpView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class VisitRecordPresenter : BasePresenter() {

    fun loadVisitRecords(
        pageRequestParam: VisitRecordParam
    ) {
        val request = OkGo.post<BaseResp<VisitRecordResp>>(
            HttpConstants.BASE_URL + "visit/selectLkCompanVisitRecordsByPage"
        ).tag(this.getTag())
        request.upJson(JsonUtils.toJson(pageRequestParam))
            .execute(object : BusCallback<BaseResp<VisitRecordResp>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<VisitRecordResp>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    // If the body carries no data or no list, an empty ArrayList is used, so the
                    // list handed to the view is never null.
                    val list: List<VisitRecordResp.ListDTO> =
                        response.body().data?.list ?: ArrayList()
                    view.onSuccess(ApiResponse<List<VisitRecordResp.ListDTO>>(
                        "visit-record-list-success"
                    ).also {
                        it.list = list
                        // total falls back to 0 under the same condition. For example, data = null
                        // yields an empty page with total 0.
                        it.total = response.body().data?.total ?: 0
                    })
                }

                override fun onError(response: Response<BaseResp<VisitRecordResp>>) {
                    super.onError(response)
                    view.onError(null)
                }

                // onFinish follows both success and error, so the view's loading state is cleared
                // either way.
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }
}
