/*
 * Builds the selectable project list by combining locally stored offline groups with one page
 * fetched from the server. combineLatest waits until each source has emitted once, then a merge
 * step runs. For each remote object whose id matches an offline object, that step swaps in the
 * offline copy and flags the project. Any offline groups that are not used are put in front of the
 * remote list. The network outcome is passed to the merge step through the shared local
 * resultCode, and the result reaches the view on the main thread as either onSuccess or onError.
 */
package com.lk.produce.function.arrangement.presenter

import android.annotation.SuppressLint
import app.common2.JsonUtils
import app.common2.UrlUtil
import mvp.ApiResponse
import app.offline.OfflineWorkStore
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.entity.SelectGoatResp
import com.lk.produce.function.arrangement.entity.WorkParams
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

class SelectGoatPresenter : BasePresenter() {

    @SuppressLint("CheckResult")
    fun requestInfo(selectGoatParam: WorkParams) {
        view?.showLoading()
        // These locals are written by the network callbacks and read in the combiner, which runs
        // only after both sources have emitted.
        val workProjectResps = mutableListOf<SelectGoatResp>()
        var total = 0

        var resultCode = 0

        Observable.combineLatest(
            //读取本地
            Observable.create<MutableList<SelectGoatResp>> {
                // subscribeOn(Schedulers.io()) runs this local read off the main thread.
                val defaultData = OfflineWorkStore.instance.getOfflineSelectItems().toMutableList()
                it.onNext(defaultData)
                it.onComplete()
            },
            //网络请求
            Observable.create<MutableList<SelectGoatResp>> {
                com.lzy.okgo.OkGo.post<BaseResp<CommonPagination<SelectGoatResp>>>(HttpConstants.BASE_URL + "workProgress/selectItemAndObjByPage")
                    .tag(
                        tag
                    )
                    .upJson(JsonUtils.toJson(selectGoatParam))
                    .cacheMode(com.lzy.okgo.cache.CacheMode.REQUEST_FAILED_READ_CACHE)
                    .cacheKey(UrlUtil.toCacheKey("workProgress/selectItemAndObjByPage") + "_" + (LoginHelper.userId?.toString() ?: ""))
                    .execute(object :
                        BusCallback<BaseResp<CommonPagination<SelectGoatResp>>>() {
                        override fun onBusinessSuccess(
                            response: com.lzy.okgo.model.Response<BaseResp<CommonPagination<SelectGoatResp>>>,
                            isFromCache: Boolean
                        ) {
                            super.onBusinessSuccess(response, isFromCache)
                            // A missing total is treated as 0.
                            total = response.body().data?.total?.toInt() ?: 0
                            val data = response.body().data?.list ?: mutableListOf()
                            // resultCode records the network outcome: 0 on success, -1 on error.
                            // It decides both whether to merge and which action is sent.
                            resultCode = 0
                            it.onNext(data)
                        }

                        override fun onError(response: com.lzy.okgo.model.Response<BaseResp<CommonPagination<SelectGoatResp>>>?) {
                            super.onError(response)
                            resultCode = -1
                            // An error still emits an empty list so combineLatest can fire, and
                            // the -1 makes the combiner send "project-list-fail".
                            it.onNext(mutableListOf())
                        }

                        override fun onFinish() {
                            super.onFinish()
                            // onComplete comes from onFinish, after onNext from the success or
                            // error callback.
                            it.onComplete()
                        }

                    })
            },
            { default, remote ->
                if (resultCode == 0) {
                    workProjectResps.clear()

                    val offlineGroups = mutableListOf<SelectGoatResp>()
                    offlineGroups.addAll(default)

                    // 用本地离线缓存的对象替换接口返回的同 id 对象
                    remote.forEach { project ->
                        project.objs.forEachIndexed { index, workObject ->
                            val id = workObject?.id
                            var matchingGoat: SelectGoatResp? = null
                            offlineGroups.forEach { offline ->
                                offline.objs?.forEach { obj ->
                                    if (obj?.id == id) {
                                        project.objs[index] = obj
                                        project.offlineCache = true
                                        matchingGoat = offline
                                    }
                                }
                            }
                            // Once any of its objects is used, the whole offline group is removed,
                            // so its other objects cannot match later remote objects and the group
                            // is not listed on its own.
                            matchingGoat?.let { offlineGroups.remove(it) }
                        }
                    }
                    // Offline groups that were not used come first, followed by all remote
                    // projects.
                    workProjectResps.addAll(offlineGroups)
                    workProjectResps.addAll(remote)
                }
                val apiResponse: ApiResponse<Any?>
                if (resultCode == 0) {
                    apiResponse = ApiResponse("project-list-success")
                    apiResponse.data = workProjectResps
                    apiResponse.total = total
                    apiResponse.code = 0
                } else {
                    apiResponse = ApiResponse("project-list-fail")
                    apiResponse.code = -1
                }

                return@combineLatest apiResponse
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                view?.hideLoading()
                if (it.code == 0) {
                    view?.onSuccess(it)
                } else {
                    view?.onError(it)
                }
            }
    }
}
