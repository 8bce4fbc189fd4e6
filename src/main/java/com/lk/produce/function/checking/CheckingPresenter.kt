/*
 * Sends attendance queries and status updates as JSON posts and hands the results to the attached
 * view. loadAttendance reduces the paged reply to its first record, wrapped in an ApiResponse
 * tagged "check-success". updateAttendanceStatus passes the reply's data value straight to the
 * view. A failure of either request calls view.onError with null.
 */
package com.lk.produce.function.checking

import app.common2.JsonUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.checking.entity.CheckingEntity
import com.lk.produce.function.checking.entity.CheckingParams
import com.lk.produce.function.checking.entity.CheckingStatusParams
import mvp.ApiResponse
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class CheckingPresenter : BasePresenter() {
    fun loadAttendance(params: CheckingParams) {
        OkGo.post<BaseResp<CommonPagination<CheckingEntity>>>(HttpConstants.BASE_URL + "attendance/queryUserAttendanceByUserIdAndPage")
            .tag(getTag())
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<CommonPagination<CheckingEntity>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<CheckingEntity>>>) {
                    super.onError(response)
                    view?.onError(null)
                }
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<CheckingEntity>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                        ApiResponse<CheckingEntity>("check-success").apply {
                            // Only the first list element is used. A missing page, a missing list
                            // or an empty list all give null data, which the view shows as the
                            // no-record state.
                            data = response.body().data?.list?.firstOrNull()
                        }.let {
                            view?.onSuccess(it)
                        }
                }
                override fun onFinish() {
                    super.onFinish()
                }
            })
    }

    fun updateAttendanceStatus(params: CheckingStatusParams?) {
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "attendance/updateUserAttendanceStatus")
            .tag(getTag())
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    view?.onError(null)
                }
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                        // The data is forwarded without a wrapper, so the view recognises it by
                        // its Boolean type rather than by a tag.
                        view?.onSuccess(response.body().data)
                }
            })
    }

}
