/*
 * Loads staff-canteen data from the logistics server and passes it to the view as ApiResponse
 * objects keyed by strings. loadEatInfo and loadApplyList fetch pages without showing loading
 * themselves, while loadDetail shows loading and fetches one order by id. Every callback hides
 * loading in onFinish. Request bodies are the parameter serialized to JSON, except in loadDetail,
 * which builds a one-field JSON object.
 */
package com.lk.produce.function.logistics.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.logistics.entity.BedParam
import com.lk.produce.function.logistics.entity.EatEntity
import com.lk.produce.function.logistics.entity.EatInfoEntity
import com.lk.produce.function.logistics.entity.EatInfoParam
import app.common2.JsonUtils
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import org.json.JSONObject
import com.lzy.okgo.OkGo

/**
 * 描述：员工餐
 *
 * */
class EatPresenter : BasePresenter() {


    /**
     * One response yields two events in order: first "list-success" with the page nested under
     * data.list, then "eat-record-success" with the whole EatInfoEntity. A view handling both
     * therefore sees the list before the record.
     */
    fun loadEatInfo(param: EatInfoParam) {
        OkGo.post<BaseResp<EatInfoEntity>>(HttpConstants.BASE_URL + "ssLogisticsManager/selectStaffCanteenMealByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<EatInfoEntity>>() {
                override fun onError(response: Response<BaseResp<EatInfoEntity>>) {
                    super.onError(response)
                    val helper = ApiResponse("list-fail")
                    view.onError(helper)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<EatInfoEntity>>, isFromCacheStroage: Boolean) {
                    super.onBusinessSuccess(response, isFromCacheStroage)
                    // The page sits one level deeper than in loadApplyList, at data.list.list and
                    // data.list.total. If either is absent, the view gets an empty list and a
                    // total of 0.
                    val list = response.body().data?.list?.list ?: mutableListOf()
                    val helper = ApiResponse("list-success")
                    helper.data = list
                    helper.total = response.body().data?.list?.total ?: 0
                    view.onSuccess(helper)
                    val recordHelper = ApiResponse("eat-record-success")
                    // data may be null here, in which case the record event carries null.
                    recordHelper.data = response.body().data
                    view.onSuccess(recordHelper)
                }
            })
    }

    /**
     * Reuses BedParam as the paging request for the apply list and reports under the same
     * "list-success"/"list-fail" keys as loadEatInfo.
     */
    fun loadApplyList(param: BedParam) {
        OkGo.post<BaseResp<CommonPagination<EatEntity>>>(HttpConstants.BASE_URL + "ssLogisticsManager/selectStaffCanteenApplyByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<EatEntity>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<EatEntity>>>) {
                    super.onError(response)
                    val helper = ApiResponse("list-fail")
                    view.onError(helper)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<EatEntity>>>, isFromCacheStroage: Boolean) {
                    super.onBusinessSuccess(response, isFromCacheStroage)
                    val list = response.body().data?.list ?: mutableListOf()
                    val helper = ApiResponse("list-success")
                    helper.data = list
                    helper.total = response.body().data?.total ?: 0
                    view.onSuccess(helper)
                }
            })
    }

    /**
     * 员工餐详情
     */
    fun loadDetail(id: Int?) {
        view?.showLoading()
        // A null id is left out of the body, since org.json drops a name put with a null value.
        val bodyJson = JSONObject().apply {
            put("id", id)
        }
        OkGo.post<BaseResp<EatEntity>>(HttpConstants.BASE_URL + "ssLogisticsManager/selectStaffCanteenApplyById")
            .tag(tag)
            .upJson(bodyJson)
            .execute(object : BusCallback<BaseResp<EatEntity>>() {
                override fun onError(response: Response<BaseResp<EatEntity>>) {
                    super.onError(response)
                    val helper = ApiResponse("detail-fail")
                    view.onError(helper)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<EatEntity>>, isFromCacheStroage: Boolean) {
                    super.onBusinessSuccess(response, isFromCacheStroage)
                    val data = response.body().data
                    // A business success with no data is still reported as "detail-fail", so the
                    // view never receives a null detail.
                    if (data == null) {
                        val helper = ApiResponse("detail-fail")
                        view.onError(helper)
                        return
                    }
                    data.run {
                        val helper = ApiResponse("detail-success")
                        // Inside run, this is the non-null EatEntity.
                        helper.data = this
                        view.onSuccess(helper)
                    }
                }
            })
    }

}
