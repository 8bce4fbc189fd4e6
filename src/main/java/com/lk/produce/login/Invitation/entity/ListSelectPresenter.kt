/*
 * Loads one page of roles, departments or user groups for a selection screen and passes it to the
 * attached view. requestInfo picks the endpoint and JSON body from the type code and posts them
 * with OkGo, tagged with the view. Before calling onSuccess, it marks each returned item whose id
 * matches an entry in selectedModels as selected. pageIndex is state shared across calls: any
 * refresh other than LOAD_MORE resets it to 1.
 */
package com.lk.produce.login.Invitation.entity

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import app.common2.JsonUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import app.net.RefreshType

class ListSelectPresenter : BasePresenter() {
    var pageIndex = 1
    val pageSize = 20
    fun requestInfo(
        refreshType: RefreshType,
        type: Int,
        id: Int,
        selectedModels: ArrayList<BaseListEntity>
    ) {
        // For example, a LOAD_MORE call made while pageIndex is 3 requests page 3 with size 20;
        // every other refresh type requests page 1.
        if (refreshType != RefreshType.LOAD_MORE) {
            this.pageIndex = 1
        }
        val url: String
        val param: String
        // 1: roles, 2: departments, 3: user groups
        when (type) {
            1 -> {
                url = "role/queryRoleByUserId"
                param = JsonUtils.toJson(RoleParams(id, this.pageIndex, this.pageSize))
            }
            // Types 2 and 3 hit the same endpoint and differ only in the last UserGroupParams
            // argument: 2 for departments, 1 for user groups.
            2 -> {
                url = "dept/selectDeptAll"
                param = JsonUtils.toJson(UserGroupParams(id, this.pageIndex, this.pageSize, 2))
            }
            3 -> {
                url = "dept/selectDeptAll"
                param = JsonUtils.toJson(UserGroupParams(id, this.pageIndex, this.pageSize, 1))
            }
            else -> {
                return
            }
        }
        // The indicator is shown only for FIRST, but hideLoading runs in every onFinish, so
        // refreshes and load-more calls also trigger it.
        if (refreshType == RefreshType.FIRST) {
            view?.showLoading()
        }
        when (type) {
            1 -> {
                OkGo.post<BaseResp<RoleEntity?>>(HttpConstants.BASE_URL + url).tag(view)
                    .upJson(param)
                    .execute(object : com.lk.produce.core.http.BusCallback<BaseResp<RoleEntity?>>() {
                        override fun onError(response: Response<BaseResp<RoleEntity?>?>) {
                            super.onError(response)
                            // The view receives null instead of the failed response.
                            view?.onError(null)
                        }

                        override fun onFinish() {
                            super.onFinish()
                            view?.hideLoading()
                        }

                        override fun onBusinessSuccess(
                            response: Response<BaseResp<RoleEntity?>?>,
                            isCache: Boolean
                        ) {
                            super.onBusinessSuccess(response, isCache)
                            val body = response.body()?.data
                            // The nested loop marks a role selected when its roleId equals the
                            // roleId of any selected model, so for type 1 selectedModels must hold
                            // only RoleEntity.ListDTO items.
                            body?.list?.forEach { roleEntity ->
                                selectedModels.forEach { baseListEntity ->
                                    if (roleEntity.roleId == (baseListEntity as RoleEntity.ListDTO).roleId) {
                                        roleEntity.isSelected = true
                                    }
                                }
                            }
                            // The role result is passed as the raw, possibly null RoleEntity,
                            // without the ApiResponse wrapper used for types 2 and 3.
                            view?.onSuccess(body)
                        }
                    })
            }
            2, 3 -> {
                OkGo.post<BaseResp<MutableList<DepartmentEntity>?>>(HttpConstants.BASE_URL + url).tag(view)
                    .upJson(param)
                    .execute(object :
                        BusCallback<BaseResp<MutableList<DepartmentEntity>?>>() {
                        override fun onError(response: Response<BaseResp<MutableList<DepartmentEntity>?>?>) {
                            super.onError(response)
                            view?.onError(null)
                        }

                        override fun onFinish() {
                            super.onFinish()
                            view?.hideLoading()
                        }

                        override fun onBusinessSuccess(
                            response: Response<BaseResp<MutableList<DepartmentEntity>?>?>,
                            isCache: Boolean
                        ) {
                            super.onBusinessSuccess(response, isCache)
                            val body = response.body()?.data
                            body?.forEach { departmentEntity ->
                                selectedModels.forEach { baseListEntity ->
                                    if (departmentEntity.deptId == (baseListEntity as DepartmentEntity).deptId) {
                                        departmentEntity.isSelected = true
                                    }
                                }
                            }
                            // Tag the result so the view can tell departments from user groups
                            val apiResponse = ApiResponse(if (type == 2) "depart" else "userGroup")
                            apiResponse.data = body
                            view?.onSuccess(apiResponse)
                        }
                    })
            }
        }
    }
}
