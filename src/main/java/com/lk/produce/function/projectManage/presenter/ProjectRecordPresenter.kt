/*
 * Lists and adds project detail records through JSON POSTs under HttpConstants.BASE_URL. Results
 * go to the attached view as ApiResponse objects keyed "list-success" or
 * "add-project-detail-success". Listing reuses ProjectByPageParam, the same paging parameter as
 * the project list, and adding sends an AddProjectRecordParam. Neither method shows loading, so
 * the caller must show it first, but both hide it in onFinish after success or error. Only the
 * list request reports failure to the view.
 */
package com.lk.produce.function.projectManage.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.projectManage.entity.AddProjectRecordParam
import com.lk.produce.function.projectManage.entity.ProjectByPageParam
import com.lk.produce.function.projectManage.entity.ProjectRecordEntity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import app.common2.JsonUtils
import mvp.ApiResponse

class ProjectRecordPresenter : BasePresenter() {
    fun listProjectRecords(param: ProjectByPageParam) {
        OkGo.post<BaseResp<CommonPagination<ProjectRecordEntity>>>(HttpConstants.BASE_URL + "project/selectProjectDetailByPage")
            .tag(this.tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object: BusCallback<BaseResp<CommonPagination<ProjectRecordEntity>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<ProjectRecordEntity>>>?) {
                    super.onError(response)
                    // Sends null to onError so the view can stop a refresh or paging state even
                    // when there is no data.
                    view.onError(null)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<ProjectRecordEntity>>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    // A missing list becomes an empty list, so the view never gets null data.
                    val datas = response.body().data.list ?: arrayListOf()
                    val apiResponse = ApiResponse<List<ProjectRecordEntity>>("list-success")
                        .apply { data = datas }
                    // The total record count goes in number, e.g. total 15 becomes 15, so the view
                    // can decide whether to load more.
                    apiResponse.number = response.body().data.total.toInt()
                    view.onSuccess(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * Unlike the list call, a failure here is handled only by the superclass, and the view learns
     * of it only through hideLoading.
     */
    fun addProjectRecord(param: AddProjectRecordParam) {
        OkGo.post<BaseResp<Boolean?>>(HttpConstants.BASE_URL + "project/addProjectDetail")
            .tag(this.tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object: BusCallback<BaseResp<Boolean?>>() {
                override fun onError(response: Response<BaseResp<Boolean?>>?) {
                    super.onError(response)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean?>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    // The server's Boolean, which may be null, is passed on as is for the view to
                    // interpret.
                    val datas = response.body().data
                    val apiResponse = ApiResponse<Boolean?>("add-project-detail-success")
                        .apply { data = datas }
                    view.onSuccess(apiResponse)
                }

                override fun onFinish() {
                    // Runs after success or error, so the loading indicator is hidden in both
                    // cases.
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

}
