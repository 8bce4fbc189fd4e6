/*
 * Loads dorm applications for display, either one record by id or a page of records from a
 * HotelParam filter. Both requests post JSON tagged with the presenter's tag and answer the view
 * through onSuccess or onError with an ApiResponse keyed "detail-" or "list-". The detail path
 * treats a reply without an entity as a failure. The list path turns missing data into an empty
 * list and a total of 0, so on success the view gets a non-null list.
 */
package com.lk.produce.function.logistics.presenter

import app.common2.JsonUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.logistics.entity.HotelEntity
import com.lk.produce.function.logistics.entity.HotelParam
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import org.json.JSONObject
import com.lzy.okgo.OkGo

class HotelPresenter : BasePresenter() {
    fun loadHotelDetail(hotelId: Int?) {
        // The view is reached with a safe call here, so a detached view skips the loading state,
        // but the request is still sent.
        view?.showLoading()
        // As in loadCheckInInfo, a null hotelId drops the "id" key, so the body becomes {}.
        var json = JSONObject()
        json.put("id", hotelId)
        OkGo.post<BaseResp<HotelEntity>>(HttpConstants.BASE_URL + "ssLogisticsManager/selectSsLogisticsManagerDormApplyById")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<HotelEntity>>() {
                override fun onError(response: Response<BaseResp<HotelEntity>>?) {
                    super.onError(response)
                    view.onError(ApiResponse("detail-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<HotelEntity>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    val entity: HotelEntity? = response.body().data
                    // A successful reply with no data is reported under the same "detail-fail" key
                    // as a request error, so the view cannot tell the two apart.
                    if(entity == null) {
                        view.onError(ApiResponse("detail-fail"))
                    } else {
                        val result = ApiResponse("detail-success")
                        result.data = entity
                        view.onSuccess(result)
                    }
                }
            })
    }

    fun loadHotelPage(param: HotelParam) {
        OkGo.post<BaseResp<CommonPagination<HotelEntity>>>(HttpConstants.BASE_URL + "ssLogisticsManager/selectSsLogisticsManagerDormApplyByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<HotelEntity>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<HotelEntity>>>?) {
                    super.onError(response)
                    view.onError(ApiResponse("list-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<HotelEntity>>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    // With data {list: [a, b], total: 12}, the view gets a two-item list and a
                    // total of 12; with no data, it gets an empty list and 0.
                    val list: List<HotelEntity> = response.body().data?.list ?: arrayListOf()
                    val result = ApiResponse("list-success")
                    result.data = list
                    result.total = response.body().data?.total ?: 0
                    view.onSuccess(result)
                }
            })
    }
}
