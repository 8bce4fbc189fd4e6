/*
 * Backs a dorm approval screen: it submits an approver decision and loads dorm building data for a
 * FloorParam. Each method shows loading, posts its param serialized by JsonUtils with the
 * presenter's tag, and answers the view with an ApiResponse keyed "hostel-audit-" or "floor-list-"
 * plus success or fail. Loading is hidden in onFinish on either path.
 */
package com.lk.produce.function.logistics.presenter

import app.common2.JsonUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.logistics.entity.AuditParam
import com.lk.produce.function.logistics.entity.BuildDataDTO
import com.lk.produce.function.logistics.entity.FloorParam
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import com.lzy.okgo.OkGo

class HotelSubmitPresenter : BasePresenter() {
    fun submitHotelAudit(param: AuditParam) {
        view.showLoading()
        // AuditParam is the same type that EatSubmitPresenter sends to the canteen endpoint; only
        // the URL and the result keys differ here.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ssLogisticsManager/addSsLogisticsManagerDormApplyApprover")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>?) {
                    super.onError(response)
                    view.onError(ApiResponse("hostel-audit-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    view.onSuccess(ApiResponse("hostel-audit-success"))
                }
            })
    }

    fun loadBuildingFloors(param: FloorParam) {
        view.showLoading()
        OkGo.post<BaseResp<List<BuildDataDTO>>>(HttpConstants.BASE_URL + "ssLogisticsManager/selectSsLogisticsManagerDormBuilding")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<List<BuildDataDTO>>>() {
                // Only the key is passed on; the response, which may be null, is handed to super
                // and not read here.
                override fun onError(response: Response<BaseResp<List<BuildDataDTO>>>?) {
                    super.onError(response)
                    view.onError(ApiResponse("floor-list-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<List<BuildDataDTO>>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    // A missing list becomes an empty one, so the success path always hands the
                    // view a List. For example, a reply with no data yields "floor-list-success"
                    // and zero floors.
                    val floors: List<BuildDataDTO> = response.body().data ?: arrayListOf()
                    val result = ApiResponse("floor-list-success")
                    result.data = floors
                    view.onSuccess(result)
                }
            })
    }
}
