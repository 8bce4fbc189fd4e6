/*
 * Requests the two lists the scheduling screen needs: the saved filter criteria and a page of
 * machines. Each request is posted as JSON and tagged with the presenter's tag. Both results reach
 * the view through onSuccess or onError as ApiResponse objects, told apart by their tag strings:
 * "filter-list-*" from RequestFilterCallback2 and "list-*" from the inline callback below. Each
 * request hides loading when it finishes.
 */
package com.lk.produce.function.scheduling.presenter

import app.common2.JsonUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.scheduling.entity.FilterParam
import com.lk.produce.function.scheduling.entity.PreciseFilterParam2
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import com.lk.produce.function.scheduling.entity.SchedulingResp
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import com.lzy.okgo.OkGo

class SchedulingPresenter : BasePresenter() {
    /** 查询筛选条件列表: the saved filters shown as quick filter chips. */
    fun loadFilterList(param: FilterParam) {
        OkGo.post<BaseResp<CommonPagination<ScheduleFilterResp>>>(HttpConstants.BASE_URL + "filterCriteria/selectLkFilterCriteriaByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(RequestFilterCallback2(this))
    }

    /** 加载机台列表 */
    fun loadMachineList(param: PreciseFilterParam2) {

        val json = JsonUtils.toJson(param)
        OkGo.post<BaseResp<CommonPagination<SchedulingResp>>>(HttpConstants.BASE_URL + "rankMachineInformation/selectMachineInformationByPage")
            .tag(tag)
            .upJson(json)
            .execute(object :
                    BusCallback<BaseResp<CommonPagination<SchedulingResp>>>() {

                    override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<SchedulingResp>>>, fromCache: Boolean) {
                        super.onBusinessSuccess(response, fromCache)
                        // Mirrors RequestFilterCallback2: a null list becomes empty and total is
                        // narrowed to Int, so the view pages machine results the same way as
                        // filters.
                        val data = response.body().data.list ?: arrayListOf()
                        val apiResponse = ApiResponse("list-success")
                        apiResponse.total = response.body().data.total.toInt()
                        apiResponse.list = data
                        view.onSuccess(apiResponse)
                    }

                    override fun onError(response: Response<BaseResp<CommonPagination<SchedulingResp>>>) {
                        super.onError(response)
                        // The failure carries only the "list-fail" tag, with no list or total.
                        val apiResponse = ApiResponse("list-fail")
                        view.onError(apiResponse)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.hideLoading()
                    }

                })

    }
}
