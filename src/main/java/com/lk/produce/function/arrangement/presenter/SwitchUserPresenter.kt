/*
 * Sends two JSON requests through OkGo and turns each outcome into an ApiResponse whose key the
 * attached view checks in onSuccess or onError. One request loads related users from a WorkParams
 * body, and the other sends a userId so that daily reports are marked read. Both requests carry
 * the presenter's tag, which OkGo can use to cancel them together.
 */
package com.lk.produce.function.arrangement.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.arrangement.entity.RelateUserItem
import com.lk.produce.function.arrangement.entity.WorkParams
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import org.json.JSONObject
import app.common2.JsonUtils
import com.lzy.okgo.OkGo

class SwitchUserPresenter : BasePresenter() {

    /**
     * Shows loading only when pageNum is not 1. onFinish hides it after every page, including page
     * 1. Results go to the view as switch_success or switch_fail.
     */
    fun loadRelateUsers(param: WorkParams) {
        // The first page shows its own loading state
        if (param.pageNum == null || param.pageNum != 1) {
            view?.showLoading()
        }


        OkGo.post<BaseResp<List<RelateUserItem>?>>(HttpConstants.BASE_URL + "relateUser/selectRelateUser")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<List<RelateUserItem>?>>() {
                // OkGo runs onFinish after both success and error, so loading is cleared either
                // way.
                override fun onFinish() {
                    super.onFinish()

                    view.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<RelateUserItem>?>>,
                    isCacheResult: Boolean
                ) {
                    super.onBusinessSuccess(response, isCacheResult)
                    val apiResponse = ApiResponse("switch_success")

                    // A null data field becomes an empty list with arg1 = 0, so the view never
                    // gets a null list. For example, three users give arg1 = 3.
                    apiResponse.obj = response.body().data ?: mutableListOf<RelateUserItem>()
                    apiResponse.arg1 = response.body().data?.size ?: 0
                    view?.onSuccess(apiResponse)
                }

                // The view gets only the switch_fail key. No detail from the failed response is
                // passed on.
                override fun onError(response: Response<BaseResp<List<RelateUserItem>?>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("switch_fail")

                    view?.onError(apiResponse)
                }
            })
    }

    fun markDailyReportRead(userId: Int?) {
        // The id goes into the userId field as its string form, not as a JSON number.
        val json = JSONObject()
        json.put(
            "userId",
            userId.toString()
        )

        // Only the key for the outcome reaches the view. The Boolean in the response body is never
        // read.
        OkGo.post<BaseResp<Boolean?>>(HttpConstants.BASE_URL + "userMsgRecord/updateUnReadDailyReportToRead")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<Boolean?>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean?>>,
                    isCacheResult: Boolean
                ) {
                    super.onBusinessSuccess(response, isCacheResult)
                    val apiResponse = ApiResponse("upload_read_daily_success")

                    view?.onSuccess(apiResponse)
                }

                override fun onError(response: Response<BaseResp<Boolean?>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("upload_read_daily_fail")

                    view?.onError(apiResponse)
                }
            })
    }
}
