/*
 * Fetches dictionary entries for a given dictionary type and keeps only those that the logged-in
 * user holds a matching permission for, handing the result to the caller's callback. selectFilter
 * shows loading and posts the parameters as JSON, and the callback hides loading when the request
 * finishes. On success, the handler reads the permission list from LoginHelper and applies one of
 * three matching rules, chosen by params.id. The callback is invoked only on business success with
 * a non-null list and an id of 21, 23 or 29; errors and other ids leave it uncalled.
 */
package com.lk.produce.function.scheduling.presenter

import app.common2.JsonUtils
import app.common2.ValueCallback2
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.camera.entity.CameraModuleParam
import com.lk.produce.function.camera.entity.CameraModuleResp
import com.lzy.okgo.model.Response
import com.lzy.okgo.OkGo

class SchedulingFilterPresenter : BasePresenter() {

    internal fun selectFilter(params: CameraModuleParam, callback: ValueCallback2<MutableList<CameraModuleResp>>
    ) {
        getView()?.showLoading()
        val json = JsonUtils.toJson(params)
        OkGo.post<BaseResp<CommonPagination<CameraModuleResp>>>(com.lk.produce.core.http.HttpConstants.BASE_URL + "sysDic/selectSysDicByDicTypeId")
            .tag(tag)
            .upJson(json)
            .execute(object :
                    BusCallback<BaseResp<CommonPagination<CameraModuleResp>>>() {
                    override fun onError(response: Response<BaseResp<CommonPagination<CameraModuleResp>>>) {
                        super.onError(response)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        getView()?.hideLoading()
                    }

                    override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<CameraModuleResp>>>, fromCache: Boolean) {
                        super.onBusinessSuccess(response, fromCache)
                        // A null data or list returns without calling callback, so the caller gets
                        // nothing in that case.
                        val data = response.body().data?.list ?: return
                        val list = mutableListOf<CameraModuleResp>()
                        // Without permission info, this list is empty and each branch hands back
                        // an empty list.
                        val permits: MutableList<String> = LoginHelper.getPermission()?.permitList ?: mutableListOf<String>()
                        when(params.id){
                            21 -> {
                                val permissionList = mutableListOf<String>()

                                permits.forEach {
                                    // matches() requires the whole string to fit, so the
                                    // permission must start with MC and end in ":select", for
                                    // example "MC01:select".
                                    if (it.matches(Regex("^MC.*:select"))){
                                        permissionList.add(it)
                                    }
                                }

                                permissionList.forEach {
                                    // Takes the text before the first colon and drops the
                                    // two-letter prefix, so "MC01:select" gives "01", which is
                                    // compared with each item's remark. Items are appended in
                                    // permission order, once for each matching permission.
                                    val key = it.split(":")[0].substring(2)
                                    data.forEach {
                                        if (key == it.remark){
                                            list.add(it)
                                        }
                                    }
                                }

                                callback(list)

                            }

                            23 -> {

                                val permissionList = mutableListOf<String>()

                                permits.forEach {
                                    // This is the same rule as id 21 but with the AS prefix, so
                                    // "AS07:select" keeps items whose remark is "07".
                                    if (it.matches(Regex("^AS.*:select"))){
                                        permissionList.add(it)
                                    }
                                }

                                permissionList.forEach {
                                    val key = it.split(":")[0].substring(2)
                                    data.forEach {
                                        if (key == it.remark){
                                            list.add(it)
                                        }
                                    }
                                }

                                callback(list)

                            }

                            29 -> {

                                //进行排布计划数据权限设置
                                val permissionList = mutableListOf<String>()

                                permits.forEach {
                                    if (it.contains("rankSys:marketCondition:MS:")){
                                        permissionList.add(it)
                                    }
                                }

                                permissionList.forEach {
                                    // Cuts off the 27-character prefix
                                    // "rankSys:marketCondition:MS:" and splits the rest on colons.
                                    // For example, "rankSys:marketCondition:MS:A1:B2" gives ["A1",
                                    // "B2"], which matches items with code A1 and remark B2.
                                    // getOrNull turns a missing part into null instead of
                                    // throwing.
                                    val key = it.substring(27).split(":")
                                    data.forEach {
                                        if (it.code == key.getOrNull(0) && it.remark == key.getOrNull(1)){
                                            list.add(it)
                                        }
                                    }
                                }

                                callback(list)
                            }
                        }
                    }

                })
    }
}
