/*
 * Posts staff-canteen meal orders to the logistics server: adding, editing and cancelling an
 * order, and fetching a page of meal dates. Each method first shows loading, serializes its
 * parameter to JSON as the request body and tags the request with the presenter's tag. Its
 * callback reports the outcome to the view as an ApiResponse keyed by a method-specific string,
 * and onFinish hides loading. A view driving several of these calls tells their results apart by
 * those keys.
 */
package com.lk.produce.function.logistics.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.logistics.entity.CancelEatParam
import com.lk.produce.function.logistics.entity.EatApplyParam
import com.lk.produce.function.logistics.entity.MealListEntity
import com.lk.produce.function.logistics.entity.MealListParam
import app.common2.JsonUtils
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import com.lzy.okgo.OkGo

class EatEditPresenter : BasePresenter() {

    /**
     * 员工餐订单添加
     */
    fun addApply(param: EatApplyParam) {
        // This showLoading is paired with hideLoading in onFinish, which runs after either success
        // or error.
        view.showLoading()
        // addApply and updateApply send the same EatApplyParam type and differ only in endpoint
        // and result keys. The Boolean body of the reply is not read.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ssLogisticsManager/addSsLogisticsManagerStaffCanteenApply")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    val helper = ApiResponse("add-eat-fail")
                    view.onError(helper)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                // Any business success is reported as "add-eat-success" with no data attached.
                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isFromCacheStroage: Boolean) {
                    super.onBusinessSuccess(response, isFromCacheStroage)
                    val helper = ApiResponse("add-eat-success")
                    view.onSuccess(helper)
                }
            })
    }


    /**
     * 员工餐订单编辑
     */
    fun updateApply(param: EatApplyParam) {
        view.showLoading()
        // Same flow as addApply, but against the update endpoint, reporting "update-eat-success"
        // or "update-eat-fail".
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ssLogisticsManager/updateSsLogisticsManagerStaffCanteenApply")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    val helper = ApiResponse("update-eat-fail")
                    view.onError(helper)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isFromCacheStroage: Boolean) {
                    super.onBusinessSuccess(response, isFromCacheStroage)
                    val helper = ApiResponse("update-eat-success")
                    view.onSuccess(helper)
                }
            })
    }

    /**
     * 获取计餐日期
     */
    fun loadMealList(param: MealListParam) {
        view.showLoading()
        // Fetches a page of meal dates; the view receives them under "apply-meal-list-success"
        // together with the total count.
        OkGo.post<BaseResp<CommonPagination<MealListEntity>>>(HttpConstants.BASE_URL + "ssLogisticsManager/selectStaffCanteenApplyDatesByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<MealListEntity>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<MealListEntity>>>) {
                    super.onError(response)
                    val helper = ApiResponse("apply-meal-list-fail")
                    view.onError(helper)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<MealListEntity>>>, isFromCacheStroage: Boolean) {
                    super.onBusinessSuccess(response, isFromCacheStroage)
                    val helper = ApiResponse("apply-meal-list-success")
                    // A null data or list falls back to an empty list, and a null total falls back
                    // to 0, so an empty page is still a success.
                    val list = response.body().data?.list ?: mutableListOf()
                    helper.data = list
                    helper.total = response.body().data?.total ?: 0
                    view.onSuccess(helper)
                }
            })
    }

    /**
     * 取消员工餐预订接口
     */
    fun cancelApply(param: CancelEatParam) {
        view.showLoading()
        // Cancelling goes through its own endpoint with a CancelEatParam and reports
        // "cancel-apply-meal-success" or "cancel-apply-meal-fail".
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ssLogisticsManager/addcancelStaffCanteenApply")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    val helper = ApiResponse("cancel-apply-meal-fail")
                    view.onError(helper)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                // As with the other Boolean replies, the body value is ignored here.
                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isFromCacheStroage: Boolean) {
                    super.onBusinessSuccess(response, isFromCacheStroage)
                    val helper = ApiResponse("cancel-apply-meal-success")
                    view.onSuccess(helper)
                }
            })
    }


}
