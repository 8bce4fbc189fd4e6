/*
 * Posts JSON requests for a project's member list, a company's selectable users, and for adding,
 * deleting and updating project members, then reports the outcome to the view. Each method
 * serializes its parameter with JsonUtils, tags the request with the presenter's tag, and handles
 * the reply in a BusCallback subclass whose onBusinessSuccess wraps the data in an ApiResponse.
 * The string key of that ApiResponse tells the view which call succeeded. Both list queries use
 * the same key "person-list-success", so a view that runs both must tell them apart another way.
 * The three member changes call showLoading before sending, while the list queries leave that to
 * the caller.
 */
package com.lk.produce.function.projectManage.presenter

import app.common2.JsonUtils
import app.common2.AppFacade
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.projectManage.entity.AddProjectUserParam
import com.lk.produce.function.projectManage.entity.ChangeProjectPersonParam
import com.lk.produce.function.projectManage.entity.ProjectParticipantsEntity
import com.lk.produce.function.projectManage.entity.SelectPersonEntity
import com.lk.produce.function.projectManage.entity.SelectPersonParam
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import com.lzy.okgo.OkGo

class SelectPersonPresenter : BasePresenter(){

    /**
     * 加载已选择的人
     */
    fun loadProjectParticipants(param: SelectPersonParam){
        // Loads one page of the project's current members; the paging and filter fields come from
        // the serialized SelectPersonParam.
        OkGo.post<BaseResp<CommonPagination<ProjectParticipantsEntity>>>(HttpConstants.BASE_URL + "project/selectProjectUserByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<ProjectParticipantsEntity>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<ProjectParticipantsEntity>>>?) {
                    super.onError(response)
                    // Tells the view the request failed, passing no error details.
                    view.onError(null)
                }

                override fun onFinish() {
                    super.onFinish()
                    // OkGo calls onFinish after either onError or a successful reply, so the
                    // loading indicator is hidden in both cases.
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<ProjectParticipantsEntity>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // A null list from the server becomes an empty list, so the view never
                    // receives null data.
                    val list = response.body().data.list?:ArrayList()
                    val res = ApiResponse<List<ProjectParticipantsEntity>>("person-list-success")
                    res.data = list
                    // The server's total is narrowed with toInt, for example a total of 25 becomes
                    // 25, and the view can use it to decide whether more pages exist.
                    res.total = response.body().data.total.toInt()
                    view.onSuccess(res)
                }
            })
    }
    /**
     * 加成员
     */
    fun addProjectUser(param: AddProjectUserParam){
        // The loading shown here is hidden in onFinish, whatever the outcome.
        view.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "project/addProjectUser")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>(){
                // Only the base callback handles a failure here; the view gets no onError, only
                // the hideLoading from onFinish.
                override fun onError(response: Response<BaseResp<Boolean>>?) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // A false data value sends no success callback, so the view only sees its
                    // loading hidden.
                    if (response.body().data){
                        val apiResponse = ApiResponse<Any>("add-project-user-success")
                        view?.onSuccess(apiResponse)
                    }
                }
            })
    }

    /**
     * 删成员
     */
    fun deleteProjectUser(param: ChangeProjectPersonParam){
        view.showLoading()
        // Removes a member; the success key sent to the view differs from the add call's key.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "project/deleteProjectUser")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>(){
                override fun onError(response: Response<BaseResp<Boolean>>?) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    if (response.body().data){
                        val apiResponse = ApiResponse<Any>("delete-project-user-success")
                        view.onSuccess(apiResponse)
                    }
                }
            })
    }

    /**
     * 更新成员
     */
    fun updateProjectUser(param: ChangeProjectPersonParam){
        // Changes a member's details and, unlike add and delete, also reports failures to the
        // view.
        view.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "project/updateProjectUser")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>(){
                override fun onError(response: Response<BaseResp<Boolean>>?) {
                    super.onError(response)
                    view.onError(null)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // As in add and delete, only a true data value toasts and notifies.
                    if (response.body().data){
                        AppFacade.showCenteredMessage(null, "更新成功")
                        val apiResponse = ApiResponse<ChangeProjectPersonParam>("update-project-user-success")
                        // The request parameter is handed back as the data, so the view receives
                        // the values it asked to change.
                        apiResponse.data = param
                        view.onSuccess(apiResponse)
                    }
                }
            })
    }

    /**
     * 查询可选择的成员
     */
    fun queryPersons(param: SelectPersonParam) {
        // Lists the company's users that can be picked, using the same paged request and reply
        // shape as the member list.
        OkGo.post<BaseResp<CommonPagination<SelectPersonEntity>>>(HttpConstants.BASE_URL + "user/selectUserByCompany")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<SelectPersonEntity>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<SelectPersonEntity>>>?) {
                    super.onError(response)
                    view.onError(null)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<SelectPersonEntity>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val list = response.body().data.list?:ArrayList()
                    // Uses the same key as the member list, so the view cannot tell the two
                    // replies apart by key alone.
                    val res = ApiResponse<List<SelectPersonEntity>>("person-list-success")
                    res.data = list
                    res.total = response.body().data.total.toInt()
                    view.onSuccess(res)
                }
            })
    }
}
