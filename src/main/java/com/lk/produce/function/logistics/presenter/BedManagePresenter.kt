/*
 * Sends dormitory bed requests to the logistics server and reports each outcome to the view as an
 * ApiResponse keyed by a string. Both methods post the parameter object as JSON, tag the request
 * with the presenter's tag and hide loading in onFinish. queryBedPage also builds display labels
 * for occupied beds before handing the room page on. updateBed shows loading first.
 */
package com.lk.produce.function.logistics.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.logistics.entity.BedManageEntity
import com.lk.produce.function.logistics.entity.BedParam
import com.lk.produce.function.logistics.entity.EditBedParam
import app.common2.JsonUtils
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import com.lzy.okgo.OkGo

/**
 * 描述：宿舍床位管理
 *
 * */
class BedManagePresenter : BasePresenter() {

    /**
     * 床位信息分页
     */
    fun queryBedPage(param: BedParam) {
        // Unlike updateBed, this does not call showLoading, though onFinish still calls
        // hideLoading.
        OkGo.post<BaseResp<CommonPagination<BedManageEntity>>>(HttpConstants.BASE_URL + "ssLogisticsManager/selecDormRoomByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<BedManageEntity>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<BedManageEntity>>>) {
                    super.onError(response)
                    val helper = ApiResponse("list-fail")
                    view.onError(helper)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<BedManageEntity>>>, isFromCacheStroage: Boolean) {
                    super.onBusinessSuccess(response, isFromCacheStroage)
                    val list = response.body().data?.list ?: mutableListOf()
                    val helper = ApiResponse("list-success")
                    list.forEach {
                        it.dormBedList.forEach { bed ->
                            bed.user?.run {
                                bed.localLabels = mutableListOf<String>().apply {
                                    // Labels are built in the order name, userNumber, companyName,
                                    // departMent, skipping null fields. A null or empty userName
                                    // becomes "无名氏", so userName "" with userNumber "A1" gives
                                    // ["无名氏", "A1"].
                                    add((bed.user?.userName ?: "").ifEmpty { "无名氏" })
                                    userNumber?.run { add(this) }
                                    companyName?.run { add(this) }
                                    departMent?.run { add(this) }
                                }
                            }
                        }
                    }
                    helper.data = list
                    // total is converted with toInt() and falls back to 0 when data or total is
                    // null.
                    helper.total = response.body().data?.total?.toInt() ?: 0
                    view.onSuccess(helper)
                }
            })
    }

    /**
     * 更新床位
     */
    fun updateBed(param: EditBedParam) {
        // The loading indicator shown here is hidden by onFinish once the request completes or
        // fails.
        view.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ssLogisticsManager/updateDormRoombed")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    val helper = ApiResponse("update-bed-fail")
                    view.onError(helper)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isFromCacheStroage: Boolean) {
                    super.onBusinessSuccess(response, isFromCacheStroage)
                    val helper = ApiResponse("update-bed-success")
                    // The Boolean in the body is not read; any business success is reported as
                    // "update-bed-success".
                    view.onSuccess(helper)
                }
            })
    }


}
