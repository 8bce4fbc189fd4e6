/*
 * Presenter that loads the user's project list by merging locally stored offline projects with a
 * paged server response. It also sends task status changes, object deletions, sort orders and
 * object relations to the server, all through OkGo posts tagged with the presenter's tag. Results
 * reach the view as ApiResponse objects or plain string keys, and a failure is often reported
 * through onSuccess with a "-fail" key. changeTaskStatus and deleteGoat change the caller's models
 * list in place before notifying the view, so the view can redraw from the list it already holds.
 */
package com.lk.produce.function.arrangement.presenter

import android.annotation.SuppressLint
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.entity.SelectRelObjParam
import com.lk.produce.function.arrangement.entity.WorkGoatResp
import com.lk.produce.function.arrangement.entity.WorkParams
import com.lk.produce.function.arrangement.entity.WorkProjectResp
import app.common2.BaseApp
import app.common2.JsonUtils
import app.common2.ListUtils
import app.common2.NetworkUtils2
import app.common2.UrlUtil
import event.GoatCheckEvent
import event.GoatMenuEvent
import event.GoatMoveEvent
import event.GoatTaskEvent
import kotlin.jvm.internal.Ref
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import io.reactivex.Observable
import app.offline.OfflineWorkStore
import org.json.JSONObject
import app.net.RefreshType
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

//我的工程 Presenter
class WorkProjectPresenter : BasePresenter() {
    /**
     * Builds one result from two sources. The offline source emits once right away. The online
     * source emits from the HTTP callback, and the combiner merges both lists once each has
     * emitted.
     */
    @SuppressLint("CheckResult")
    fun requestProjectInfo(
        requestMode: RefreshType,
        selectGoatParam: WorkParams
    ) {
        // These holders are captured by the lambdas below. The network callback writes total and
        // resultCode, and the combiner reads them, so each must be set before the matching onNext.
        val datas = mutableListOf<WorkProjectResp>()
        val total = Ref.IntRef()
        val resultCode = Ref.IntRef()
        // combineLatest calls the combiner only after both sources have emitted at least once. If
        // the online callback emits again, the combiner runs again with the latest value from each
        // source.
        Observable.combineLatest(
            Observable.create<List<WorkProjectResp>> {
                // Offline projects are included only on a non-paging load when
                // LoginHelper.isWorkMySelf() holds. In every other case an empty list is emitted
                // so that combineLatest can still fire.
                val offlineDatas =
                    if (requestMode != RefreshType.LOAD_MORE && LoginHelper.isWorkMySelf())
                        OfflineWorkStore.getOfflineProjects() else mutableListOf()
                it.onNext(offlineDatas)
                it.onComplete()
            }, Observable.create<List<WorkProjectResp>> { emitter ->
                com.lzy.okgo.OkGo.post<BaseResp<CommonPagination<WorkProjectResp>>>(HttpConstants.BASE_URL + "item/selectItemObjTaskByPage")
                    .tag(tag)
                    .upJson(JsonUtils.toJson(selectGoatParam))
                    .cacheMode(if (requestMode != RefreshType.LOAD_MORE) com.lzy.okgo.cache.CacheMode.REQUEST_FAILED_READ_CACHE else com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .cacheKey(UrlUtil.getPath("item/selectItemObjTaskByPage") + "_" + (LoginHelper.userId?.toString() ?: ""))
                    .execute(object : BusCallback<BaseResp<CommonPagination<WorkProjectResp>>>() {
                        // resultCode is set before onNext because the combiner runs synchronously
                        // on that emission and reads it immediately. A null list becomes empty so
                        // the merge loops never see null.
                        override fun onBusinessSuccess(
                            response: Response<BaseResp<CommonPagination<WorkProjectResp>>>,
                            isFromCache: Boolean
                        ) {
                            super.onBusinessSuccess(response, isFromCache)
                            total.element = (response.body().data.total).toInt()
                            val list = response.body().data.list ?: mutableListOf()
                            resultCode.element = 0
                            emitter.onNext(list)
                        }

                        // onFinish runs after either outcome, so the online source always
                        // completes.
                        override fun onFinish() {
                            super.onFinish()
                            emitter.onComplete()
                        }

                        override fun onError(response: Response<BaseResp<CommonPagination<WorkProjectResp>>>) {
                            super.onError(response)
                            // An empty list is still passed on, so the merge step receives a value
                            // and reads resultCode -1 as failure.
                            resultCode.element = -1
                            emitter.onNext(mutableListOf())
                        }

                        // The error toast shows on a first load, or whenever the network is
                        // connected. A refresh or load-more that fails while offline stays silent.
                        override fun showErrorToast(): Boolean =
                            requestMode == RefreshType.FIRST || NetworkUtils2.isNetworkConnected(
                                BaseApp.instance
                            )
                    })
            }){offlineDatas,onLineDatas->
                // 在线请求成功时才清空并重新合并离线与在线数据
                if (resultCode.element == 0){
                    datas.clear()
                    // The copy lets matched offline projects be removed without changing the list
                    // the offline source emitted.
                    val filterOffline = mutableListOf<WorkProjectResp>()
                    filterOffline.addAll(offlineDatas)
                    // For each online obj, the offline copy with the same id replaces it. The
                    // server's objObjs are kept, and the online project is flagged offline.
                    onLineDatas.forEach { itemGoat->
                        itemGoat.objs.forEachIndexed { index, item ->
                            val id = item.obj?.id
                            var removeWorkProject: WorkProjectResp? = null
                            filterOffline.forEach { offlineProject ->
                                offlineProject.objs?.forEach { offlineItemObj ->
                                    if (offlineItemObj.obj?.id == id) {
                                        offlineItemObj.objObjs = item.objObjs
                                        itemGoat.objs[index] = offlineItemObj
                                        itemGoat.offline = true
                                        removeWorkProject = offlineProject
                                        // This return only leaves the innermost forEach lambda for
                                        // the current element, so scanning continues over the
                                        // remaining objs and projects.
                                        return@forEach
                                    }
                                }
                            }
                            // Once any of its objs matches, the whole offline project is dropped.
                            // Example: offline project A holds ids 5 and 9, and an online project
                            // holds id 5. A is removed and its obj 9 is not listed separately.
                            if (removeWorkProject != null){
                                filterOffline.remove(removeWorkProject)
                            }
                        }

                    }
                    // Unmatched offline projects come first, then all online projects in server
                    // order.
                    datas.addAll(filterOffline)
                    datas.addAll(onLineDatas)
                }
                // On success the merged list goes in data and the server total in value. On
                // failure only code -1 is sent.
                if (resultCode.element==0){
                    ApiResponse("project-list-success").also {
                        it.data = datas
                        it.value = total.element
                        it.code = 0
                    }
                }else ApiResponse("project-list-fail").also { it.code = -1 }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { apiResponse ->
                view?.hideLoading()
                // code 0 routes to onSuccess and anything else to onError, both on the main
                // thread.
                if (apiResponse?.code == 0) {
                    view.onSuccess(apiResponse)
                }else view.onError(apiResponse)
            }
    }

    /**
     * Only after the server accepts does applyTaskStatus change models. value then carries the
     * affected project index, or -1 when the task is not found locally.
     */
    fun changeTaskStatus(models: MutableList<WorkProjectResp>, event: GoatTaskEvent) {
        com.lzy.okgo.OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "workProgress/updateWordProcessTaskStatus")
            .tag(tag)
            .upJson(JsonUtils.toJson(event))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isFromCache: Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    val projectIndex = applyTaskStatus(models, event)
                    val  apiResponse = ApiResponse("change-task-success")
                    apiResponse.value = projectIndex
                    view?.onSuccess(apiResponse)
                }

                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    // The failure reaches the view through onSuccess, so the view tells the
                    // outcomes apart by key.
                    view?.onSuccess("change-task-fail")
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideLoading()
                }
            })
    }

    /**
     * When OfflineWorkStore.isInvalidId(event.id, 0) holds, no request is sent. The store is told
     * through hasOfflineProjectSubmit, and the view gets success with code 1 and the id in data.
     */
    fun deleteGoat(models: MutableList<WorkProjectResp>, event: GoatMenuEvent) {
        if (OfflineWorkStore.isInvalidId(event.id, 0)){
            OfflineWorkStore.hasOfflineProjectSubmit(event.id)
            val apiResponse = ApiResponse("del-goat-success")
            apiResponse.data = event.id
            apiResponse.code = 1
            view?.onSuccess(apiResponse)
            return
        }
        com.lzy.okgo.OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "workProgress/deleteWordProcessObj")
            .tag(tag)
            .upJson(JsonUtils.toJson(event))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                // removeProject takes each project in turn, so when no goat matches it ends as the
                // last project checked.
                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isFromCache: Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    var removeProject: WorkProjectResp? = null
                    var removeGoat: WorkGoatResp? = null
                    for (project in models) {
                        removeProject = project
                        for (goat in project.objs) {
                            if (goat.obj.id == event.id) {
                                removeGoat = goat
                                break
                            }
                        }
                        if (removeGoat != null) {
                            project.objs.remove(removeGoat)
                            break
                        }
                    }
                    var isRefresh = 0
                    // If the project that held the goat is now empty, it is dropped and code 1
                    // tells the view to refresh. Example: deleting the only obj of a project
                    // removes that project, while otherwise code stays 0 and value is event.index.
                    if (ListUtils.isEmpty(removeProject?.objs)) {
                        models.remove(removeProject)
                        isRefresh = 1
                    }
                    val apiResponse = ApiResponse("del-goat-success")
                    apiResponse.value = event.index
                    apiResponse.code = isRefresh
                    view?.onSuccess(apiResponse)
                }

                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    view?.onSuccess("del-goat-fail")
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideLoading()
                }
            })
    }

    /**
     * Sends new 1-based positions keyed by id as a string. Type 0 orders projects by item id, type
     * 1 orders goats by obj id, and any other type orders task items.
     */
    fun updateSortOrder(event: GoatMoveEvent) {
        var url = ""
        val json = JSONObject()
        // A JSONObject used as an id-to-position map, not an array. It is attached to json before
        // it is filled, and json keeps the reference, so the entries added later are still sent.
        // Example: projects with ids 7 and 3 give {"orderNums":{"7":1,"3":2}}.
        val jsonArray = JSONObject()
        when (event.type) {
            0 -> {
                url = "item/updateItemSort"
                json.put("orderNums", jsonArray)
                for ((index, item) in event.projects.withIndex()) {
                    jsonArray.put(item.item.id.toString(), index + 1)
                }
            }
            1 -> {
                url = "workProgress/updateObjSort"
                json.put("objOrders", jsonArray)
                for ((index, item) in event.goats.withIndex()) {
                    jsonArray.put(item.obj.id.toString(), index + 1)
                }
            }
            else -> {
                url = "workProgress/updateTaskSort"
                json.put("objOrders", jsonArray)
                for ((index, item) in event.taskItems.withIndex()) {
                    jsonArray.put(item.id.toString(), index + 1)
                }
            }
        }
        view?.showLoading()
        com.lzy.okgo.OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + url)
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isFromCache: Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    view?.onSuccess("sort-success")
                }

                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    view?.onSuccess("sort-fail")
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideLoading()
                }
            })
    }

    // 返回任务所在工程的下标，未找到返回 -1
    fun applyTaskStatus(models: MutableList<WorkProjectResp>, event: GoatTaskEvent): Int {
        // Counts outer projects and is incremented only after a project's objs are all scanned, so
        // it equals that project's position in models.
        var projectIndex = 0
        models.forEach { item ->
            item.objs.forEach { resp ->
                var isApply = false
                for (task in resp.taskList) {
                    if (task.id == event.id) {
                        task.status = event.status
                        isApply = true
                        break
                    }
                }
                if (isApply) {
                    //分析修改目标数据
                    if (resp.taskList.any { it.status == 2 }) {
                        resp.obj?.status = 2
                    } else if (resp.taskList.any { it.status == 0 }) {
                        resp.obj?.status = 0
                    } else resp.obj?.status = 1
                    // A non-local return from the inline forEach ends the method at the first
                    // matching task.
                    return projectIndex
                }
            }
            projectIndex++
        }
        return -1
    }

    /**
     * Shows loading before posting. Success sends relate-goat-success, and onFinish hides loading
     * after either outcome.
     */
    fun relateObj(params: GoatCheckEvent) {
        view?.showLoading()
        com.lzy.okgo.OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "workProgress/relateObj")
            .upJson(JsonUtils.toJson(params))
            .tag(this)
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isFromCache: Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    val apiResponse = ApiResponse("relate-goat-success")
                    view?.onSuccess(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * On success, args pairs the original params with the returned list so the view can match the
     * result to its query. A null data field produces no success callback.
     */
    fun queryRelateGoat(params: SelectRelObjParam) {
        com.lzy.okgo.OkGo.post<BaseResp<MutableList<WorkProjectResp>>>(HttpConstants.BASE_URL + "item/selectRelObj")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<MutableList<WorkProjectResp>>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<MutableList<WorkProjectResp>>>, isFromCache: Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    if (response.body().data == null) return
                    val  apiResponse = ApiResponse("query-relate-goat-success")
                    apiResponse.args = arrayOf<Any>(params,response.body().data)
                    view?.onSuccess(apiResponse)
                }

                override fun onError(response: Response<BaseResp<MutableList<WorkProjectResp>>>) {
                    super.onError(response)
                    view?.onSuccess("query-relate-goat-fail")
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideLoading()
                }
            })
    }

}
