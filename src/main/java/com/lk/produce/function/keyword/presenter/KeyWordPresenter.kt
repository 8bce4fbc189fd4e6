/*
 * Fetches, deletes and updates saved filter criteria by posting JSON to server endpoints with
 * OkGo. Each method serializes its argument to the request body and tags the request with the
 * presenter's tag. It then hands a result to the attached view as an ApiResponse, keyed by a
 * distinct string per operation. Delete and update show the loading indicator before sending. All
 * three callbacks hide it in onFinish, which runs after either success or error. Errors go only to
 * BusCallback's default handling, and the view is told nothing extra.
 */
package com.lk.produce.function.keyword.presenter

import app.common2.JsonUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.keyword.entity.DeleteFilterIdsParam
import com.lk.produce.function.scheduling.entity.FilterParam
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import com.lzy.okgo.OkGo

class KeyWordPresenter: BasePresenter() {


    /**
     * 查询筛选条件列表
     * */
    fun queryFilterPage(param: FilterParam) {
        // Posts the paging parameters as JSON. On success the view gets the page's filters as the
        // payload and the server's total count in number.
        OkGo.post<BaseResp<CommonPagination<ScheduleFilterResp>>>(HttpConstants.BASE_URL + "filterCriteria/selectLkFilterCriteriaByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<ScheduleFilterResp>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<ScheduleFilterResp>>>) {
                    super.onError(response)

                }

                // onFinish runs after both success and error, so the indicator is hidden whichever
                // way the request ends.
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<ScheduleFilterResp>>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    // A missing data object or list becomes an empty list, and a missing total
                    // becomes 0, so the view never receives null for either.
                    val list = response.body().data?.list ?: arrayListOf()
                    val apiResponse = ApiResponse("filter-list-success").apply {
                        number = response.body().data?.total ?: 0
                        payload = list
                    }
                    view.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 删除筛选条件
     * */
    fun deleteFilter(filter: ScheduleFilterResp) {
        view?.showLoading()
        // The batch-delete endpoint takes a list of ids, so a single filter is sent as a
        // one-element list.
        var param = DeleteFilterIdsParam()
        param.ids = arrayListOf(filter.id)
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "filterCriteria/batchDeleteLkFilterCriteriaTitle")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)

                    val apiResponse = ApiResponse("filter-del-success").apply {
                        // The deleted filter's id is echoed back in number so the view can tell
                        // which entry was removed.
                        number = filter.id
                    }
                    view.onSuccess(apiResponse)

                }
            })
    }

    /**
     * 修改筛选条件
     * */
    fun updateFilter(filter: ScheduleFilterResp) {
        view?.showLoading()
        // The whole filter object is serialized as the update body, including addParam and
        // keyWords as they stand at call time.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "filterCriteria/updateLkFilterCriteria")
            .tag(tag)
            .upJson(JsonUtils.toJson(filter))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)

                    val apiResponse = ApiResponse("filter-update-success").apply {
                        // Payload is the same object as filter, so the view receives it with
                        // addParam and keyWords already null.
                        payload = filter
                        // Clearing these fields here does not affect the request, because filter
                        // was serialized to JSON before execute.
                        filter.addParam = null
                        filter.keyWords = null
                    }
                    view.onSuccess(apiResponse)

                }
            })
    }


}
