/*
 * Sends project list, add, update and delete requests as JSON POSTs to paths under
 * HttpConstants.BASE_URL and reports each result to the attached view. Each request is tagged with
 * the presenter's tag. Each success callback wraps its result in an ApiResponse whose string key
 * tells the view which operation finished, so the view must branch on that key. The data handed
 * over differs by call: server data, the caller's own parameter, or only an id. Every onFinish
 * hides the loading indicator. The add, update and delete calls also show it first, while
 * listProjects leaves showing it to the caller.
 */
package com.lk.produce.function.projectManage.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.projectManage.entity.AddProjectParam
import com.lk.produce.function.projectManage.entity.ProjectByPageParam
import com.lk.produce.function.projectManage.entity.ProjectEntity
import com.lk.produce.function.projectManage.entity.UpdateProjectParam
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import app.common2.JsonUtils
import mvp.ApiResponse
import org.json.JSONObject

class ProjectManagePresenter : BasePresenter() {

    fun listProjects(param: ProjectByPageParam) {
        // Serializes the whole paging parameter with JsonUtils and posts it as the JSON body.
        OkGo.post<BaseResp<CommonPagination<ProjectEntity>>>(HttpConstants.BASE_URL + "project/selectProjectByPage")
            .tag(this.tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object: BusCallback<BaseResp<CommonPagination<ProjectEntity>>>() {
                // Only the list request reports failure to the view, passing null, so the view can
                // end a refresh or load-more even though there is no data.
                override fun onError(response: Response<BaseResp<CommonPagination<ProjectEntity>>>?) {
                    super.onError(response)
                    view.onError(null)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<ProjectEntity>>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    // A null list becomes an empty list, so the view always gets a non-null List.
                    val datas = response.body().data.list ?: arrayListOf()
                    val apiResponse = ApiResponse<List<ProjectEntity>>("project-list-success")
                        .apply { data = datas }
                    // The server's total count goes in number, e.g. total 42 becomes number 42, so
                    // the view can tell whether more pages remain. It is converted with toInt.
                    apiResponse.number = response.body().data.total.toInt()
                    view.onSuccess(apiResponse)
                }

                // Runs after both success and error, so the loading indicator is hidden either
                // way.
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    fun addProject(param: AddProjectParam) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean?>>(HttpConstants.BASE_URL + "project/addProject")
                .tag(this.tag)
                .upJson(JsonUtils.toJson(param))
                .execute(object: BusCallback<BaseResp<Boolean?>>() {
                    // Only the superclass reacts to failure here; the view gets no onError and
                    // only the loading indicator is cleared in onFinish.
                    override fun onError(response: Response<BaseResp<Boolean?>>?) {
                        super.onError(response)
                    }

                    override fun onBusinessSuccess(
                        response: Response<BaseResp<Boolean?>>,
                        isFromCache: Boolean
                    ) {
                        super.onBusinessSuccess(response, isFromCache)
                        // Passes the server's Boolean result, which may be null, unchanged under
                        // the "add-project-success" key.
                        val datas = response.body().data
                        val apiResponse = ApiResponse<Boolean?>("add-project-success")
                            .apply { data = datas }
                        view.onSuccess(apiResponse)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.hideLoading()
                    }
                })
    }

    /**
     * The result the view receives is the request parameter itself, not any data from the server.
     */
    fun updateProjectState(param: UpdateProjectParam) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean?>>(HttpConstants.BASE_URL + "project/updateProject")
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
                    // Returning the sent UpdateProjectParam lets the view apply the new state to
                    // its local item without reloading the list.
                    val apiResponse = ApiResponse<UpdateProjectParam>("update-project-success")
                        .apply { data = param }
                    view.onSuccess(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    fun deleteProject(id:Int?){
        // A null id returns before any request is made or any loading indicator is shown.
        if (id == null) return
        view?.showLoading()
        // Builds the body by hand as a single field, e.g. id 7 gives {"id":7}.
        val body = JSONObject()
        body.put("id", id)
        OkGo.post<BaseResp<Boolean?>>(HttpConstants.BASE_URL + "project/deleteProject")
            .tag(this.tag)
            .upJson(body)
            .execute(object: BusCallback<BaseResp<Boolean?>>() {
                override fun onError(response: Response<BaseResp<Boolean?>>?) {
                    super.onError(response)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean?>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    // Only the deleted id is reported, in number, so the view can remove that item
                    // locally; data stays unset.
                    val apiResponse = ApiResponse<Int>("del-project-success").apply { number = id }
                    view.onSuccess(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }
}
