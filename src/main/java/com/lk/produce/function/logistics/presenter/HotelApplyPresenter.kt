/*
 * Groups four dorm requests against the logistics service: submitting a checkout, looking up a
 * person's dorm member info, and adding or updating a dorm application. Each method shows the
 * view's loading state, posts a JSON body tagged with the presenter's tag, and routes the reply
 * through an anonymous BusCallback. That callback sends the view an ApiResponse whose key names
 * the request and its outcome, so one view can tell the replies apart, and it hides loading in
 * onFinish. Only loadCheckInInfo passes server data back; the others report success or failure
 * alone.
 */
package com.lk.produce.function.logistics.presenter

import app.common2.JsonUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.logistics.entity.GoCheckoutParam
import com.lk.produce.function.logistics.entity.HotelApplyParam
import com.lk.produce.function.logistics.entity.UserInfoEntity
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import org.json.JSONObject
import com.lzy.okgo.OkGo

class HotelApplyPresenter : BasePresenter() {
    fun submitCheckout(param: GoCheckoutParam){
        view.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ssLogisticsManager/addCheckOutApply")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                // Only the key reaches the view; nothing from the failed response is passed on.
                override fun onError(response: Response<BaseResp<Boolean>>?) {
                    super.onError(response)
                    view.onError(ApiResponse("go-checkout-hostel-fail"))
                }

                // OkGo calls onFinish after either success or error, so the loading shown at the
                // start is cleared on both paths.
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    view.onSuccess(ApiResponse("go-checkout-hostel-success"))

                }
            })
    }
    fun loadCheckInInfo(userId: Int?) {
        view.showLoading()
        // org.json removes a key that is put with a null value, so a null userId sends {} instead
        // of {"userId": null}.
        var json = JSONObject()
        // The picked person's user id is sent under the key "userId".
        json.put("userId", userId)
        OkGo.post<BaseResp<UserInfoEntity>>(HttpConstants.BASE_URL + "ssLogisticsManager/selectDormMemberInfo")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<UserInfoEntity>>() {
                override fun onError(response: Response<BaseResp<UserInfoEntity>>?) {
                    super.onError(response)
                    view.onError(ApiResponse("check-in-info-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                // The ApiResponse is built first so that data can be set on it before onSuccess is
                // called.
                override fun onBusinessSuccess(response: Response<BaseResp<UserInfoEntity>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    val state = ApiResponse("check-in-info-success")
                    // The data is passed on without the null check that
                    // HotelPresenter.loadHotelDetail makes.
                    state.data = response.body().data
                    view.onSuccess(state)

                }
            })
    }

    /**
     * Adds a new dorm application; it shares its body format with updateHotelApply and differs
     * only in endpoint and result keys.
     */
    fun addHotelApply(apply: HotelApplyParam) {
        view.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ssLogisticsManager/addSsLogisticsManagerDormApply")
            .tag(tag)
            .upJson(JsonUtils.toJson(apply))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>?) {
                    super.onError(response)
                    view.onError(ApiResponse("add-hostel-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                // The Boolean in the body is not read; reaching this callback alone counts as
                // success.
                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    view.onSuccess(ApiResponse("add-hostel-success"))

                }
            })
    }
    /**
     * Sends the same HotelApplyParam shape to the update endpoint; the view tells the two apart
     * only by the "update-hostel-" keys.
     */
    fun updateHotelApply(apply: HotelApplyParam) {
        view.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ssLogisticsManager/updateSsLogisticsManagerDormApply")
            .tag(tag)
            .upJson(JsonUtils.toJson(apply))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>?) {
                    super.onError(response)
                    view.onError(ApiResponse("update-hostel-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    view.onSuccess(ApiResponse("update-hostel-success"))

                }
            })
    }
}
