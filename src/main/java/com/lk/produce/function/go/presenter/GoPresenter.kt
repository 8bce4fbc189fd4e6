/*
 * Calls the scheduling HTTP endpoints for the go screen and reports each outcome to the view.
 * Every method posts through OkGo with the presenter's tag and handles the reply in a BusCallback.
 * The reply becomes an ApiResponse whose string key names the outcome; failures are delivered
 * through view.onSuccess too. Methods that take a ValueCallback2 can be chained: loadGoFilters
 * feeds the first filter into requestList, and machineTakePicture re-queries the order detail
 * through queryOrderById after a successful upload. The view is reached only through safe calls,
 * so a null view skips the loading and result calls.
 */
package com.lk.produce.function.go.presenter

import app.common2.JsonUtils
import app.common2.ValueCallback2
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.go.entity.DeletePicParam
import com.lk.produce.function.go.entity.GoByPageEntity
import com.lk.produce.function.go.entity.GoByPageParams
import com.lk.produce.function.go.entity.GoDelectParams
import com.lk.produce.function.go.entity.GoEntity
import com.lk.produce.function.go.entity.GoParams
import com.lk.produce.function.go.entity.TakePhotoQueryEntity
import com.lk.produce.function.go.entity.TakePictureParams
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import com.lzy.okgo.OkGo
import org.json.JSONObject
import java.io.File

class GoPresenter : BasePresenter() {
    /**
     * 删除现场图
     */
    fun deleteBannerPic(param: DeletePicParam){
        // The loading shown here is hidden in onFinish, which OkGo calls after either onError or
        // onBusinessSuccess.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>("${HttpConstants.BASE_URL}scheduling/deleteMachinePicture")
                .tag(tag)
                .upJson(JsonUtils.toJson(param))
                .execute(object : BusCallback<BaseResp<Boolean>>() {
                    override fun onError(response: Response<BaseResp<Boolean>>?) {
                        super.onError(response)
                        // A failure still goes through onSuccess, so the view has to branch on the
                        // key string, not on which method was called.
                        ApiResponse("delete-banner-fail").also {
                            view?.onSuccess(it)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.hideLoading()
                    }

                    override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
                        super.onBusinessSuccess(response, fromCache)
                        // The body's Boolean is not read; the view gets back the param it sent, so
                        // it can tell which picture was deleted.
                        ApiResponse("delete-banner-success").apply {
                            data = param
                        }.also {
                            view?.onSuccess(it)
                        }
                    }
                })
    }



    /**
     * 获取筛选条件，有筛选条件时再按第一个条件加载列表
     */
    fun loadGoFilters(factoryType: Int) {
        // getGoFilter always calls back once, from onFinish, with an empty list on failure, so
        // both branches below also cover the error case.
        getGoFilter(GoParams(factoryType)) {
            if (it.isNotEmpty()) {
                // Only the first filter drives the list. For example, filters [A, B] load page 1
                // with 20 rows for A's district and factory type, and B is ignored.
                val item = it[0]
                GoByPageParams().apply {
                    pageNum = 1
                    pageSize = 20
                    district = item.districtName
                    factoryName = item.factoryType.toInt()
                }.also { pageParams ->
                    requestList(pageParams) { _ ->
                        ApiResponse("filter-list-result").apply {
                            data = it
                        }.also { response ->
                            view?.onSuccess(response)
                        }
                    }
                }
            } else {
                // No list request follows in this branch, so loading is hidden here; in the other
                // branch, requestList's onFinish hides it.
                view?.hideLoading()
                ApiResponse("filter-list-result").apply {
                    data = it
                }.also {
                    view?.onSuccess(it)
                }
            }
        }
    }

    /**
     * 获取筛选条件
     */
    fun getGoFilter(param: GoParams, callBack: ValueCallback2<List<GoEntity>>) {
        // Loading is not touched here. An empty result and a failed request both reach the
        // callback as an empty list, so the caller cannot tell them apart.
        OkGo.post<BaseResp<CommonPagination<GoEntity>>>("${HttpConstants.BASE_URL}scheduling/queryDistrictsByPage")
                .tag(tag)
                .upJson(JsonUtils.toJson(param))
                .execute(object : BusCallback<BaseResp<CommonPagination<GoEntity>>>() {
                    // Stays null unless the business call succeeds; onFinish reads it after either
                    // outcome.
                    var list: List<GoEntity>? = null

                    override fun onFinish() {
                        super.onFinish()
                        callBack.invoke(list ?: arrayListOf())
                    }

                    override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<GoEntity>>>, fromCache: Boolean) {
                        super.onBusinessSuccess(response, fromCache)
                        list = response.body().data?.list
                    }
                })
    }

    /**
     * 根据图片获取机台编码（拍照采集）
     */
    fun queryMachineCodeByPicture(factoryType: Int, file: File?) {
        // The file and factoryType are sent as form parameters, not as JSON.
        view?.showLoading()

        OkGo.post<BaseResp<TakePhotoQueryEntity>>("${HttpConstants.BASE_URL}scheduling/getMachineCodeByTakePicture")
                .tag(tag)
                .params("file", file) // 用文件
                .params("factoryType",factoryType)
                .execute(object : BusCallback<BaseResp<TakePhotoQueryEntity>>() {
                    override fun onError(response: Response<BaseResp<TakePhotoQueryEntity>>?) {
                        super.onError(response)
                        // No data is attached on failure; the view sees only the key.
                        ApiResponse("pic-query-fail").apply {
                            view?.onSuccess(this)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.hideLoading()
                    }

                    override fun onBusinessSuccess(response: Response<BaseResp<TakePhotoQueryEntity>>, fromCache: Boolean) {
                        super.onBusinessSuccess(response, fromCache)
                        ApiResponse("pic-query-success").apply {
                            // The entity from the body is passed as it is and may be null if the
                            // server sent no data.
                            data = response.body().data
                        }.also {
                            view?.onSuccess(it)
                        }
                    }
                })
    }
    /**
     * 删除受理
     */
    fun getLK_go_deleteLkSchedulingById(params: GoDelectParams) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>("${HttpConstants.BASE_URL}scheduling/deleteLkSchedulingById").tag(tag).upJson(JsonUtils.toJson(params)).execute(
                object : BusCallback<BaseResp<Boolean>>() {
                    // Only super runs on error, so the view gets no failure key for a delete, just
                    // the hideLoading from onFinish.
                    override fun onError(response: Response<BaseResp<Boolean>>?) {
                        super.onError(response)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.hideLoading()
                    }

                    override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
                        super.onBusinessSuccess(response, fromCache)
                        ApiResponse("list-del-success").apply {
                            // The view is told which row went, using the first id. For example,
                            // ids [42, 43] give 42, and an empty ids list gives -1.
                            value = params.ids.getOrNull(0) ?: -1
                        }.also {
                            view?.onSuccess(it)
                        }
                    }
                }
        )
    }

    /**
     * 排程拍照提交
     */
    fun takePictureForScheduling(param: TakePictureParams?) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>("${HttpConstants.BASE_URL}scheduling/schedulingTakePicture")
                .tag(tag)
                .upJson(JsonUtils.toJson(param))
                .execute(object : BusCallback<BaseResp<Boolean>>() {
                    override fun onError(response: Response<BaseResp<Boolean>>?) {
                        super.onError(response)
                        ApiResponse("pic-input-fail").also {
                            view?.onSuccess(it)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.hideLoading()
                    }

                    override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
                        super.onBusinessSuccess(response, fromCache)
                        // The success key carries no data; the body's Boolean is not read.
                        ApiResponse("pic-input-success").also {
                            view?.onSuccess(it)
                        }
                    }
                })
    }

    /**
     * 获取工作单详情；传入回调时由回调处理结果，否则通知界面
     */
    fun queryOrderById(id: Int, callBack: ValueCallback2<GoByPageEntity?>?) {
        view?.showLoading()
        val params = JSONObject()
        params.put("id", id)
        OkGo.post<BaseResp<GoByPageEntity>>("${HttpConstants.BASE_URL}scheduling/queryOrderDetailById").tag(tag).upJson(params).execute(
                object : BusCallback<BaseResp<GoByPageEntity>>() {
                    // Filled only on business success, so the callback receives null after a
                    // failure.
                    private var data: GoByPageEntity? = null

                    override fun onError(response: Response<BaseResp<GoByPageEntity>>?) {
                        super.onError(response)
                        // When a callback is given, a failure does not reach the view, and the
                        // callback gets null from onFinish instead.
                        if (callBack == null) {
                            ApiResponse("order-detail-fail").apply {
                                view?.onSuccess(this)
                            }
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // The callback runs before hideLoading and fires exactly once for either
                        // outcome.
                        callBack?.invoke(data)
                        view?.hideLoading()
                    }

                    override fun onBusinessSuccess(response: Response<BaseResp<GoByPageEntity>>, fromCache: Boolean) {
                        super.onBusinessSuccess(response, fromCache)
                        data = response.body().data
                        if (callBack == null) {
                            // No data is attached to this key; the fetched entity reaches only a
                            // callback.
                            ApiResponse("order-detail-success").apply {
                                view?.onSuccess(this)
                            }
                        }
                    }
                }
        )
    }

    /**
     * 获取受理列表
     */
    fun requestList(param: GoByPageParams, callBack: ValueCallback2<List<GoByPageEntity>>? = null) {
        // No loading is shown here, but onFinish hides it, which closes a loading that a caller
        // opened before this request.
        OkGo.post<BaseResp<CommonPagination<GoByPageEntity>>>("${HttpConstants.BASE_URL}scheduling/queryLkSchedulingByPage").tag(tag).upJson(JsonUtils.toJson(param)).execute(
                object : BusCallback<BaseResp<CommonPagination<GoByPageEntity>>>() {
                    override fun onError(response: Response<BaseResp<CommonPagination<GoByPageEntity>>>?) {
                        super.onError(response)
                        callBack?.invoke(arrayListOf())
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.hideLoading()
                    }

                    override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<GoByPageEntity>>>, fromCache: Boolean) {
                        super.onBusinessSuccess(response, fromCache)
                        // A missing data block or list becomes an empty list, so callers never get
                        // null.
                        val list: List<GoByPageEntity> = response.body().data?.list ?: arrayListOf()
                        // The caller's callback runs before the view notification. On error only
                        // the callback runs, with an empty list.
                        callBack?.invoke(list)
                        ApiResponse("go-list-success").apply {
                            // value carries the server total and data carries only this page. For
                            // example, a total of 57 with a page size of 20 gives value 57 and 20
                            // items on page 1.
                            value = response.body().data?.total ?: 0
                            data = list
                        }.also {
                            view?.onSuccess(it)
                        }
                    }
                }
        )
    }

    /**
     * 机台采集拍照提交，成功后重新查询工作单详情
     */
    fun machineTakePicture(param: TakePictureParams?){
        // There is no onFinish override, so each branch hides the loading itself.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>("${HttpConstants.BASE_URL}scheduling/schedulingMachineTakePicture")
                .tag(tag)
                .upJson(JsonUtils.toJson(param))
                .execute(object : BusCallback<BaseResp<Boolean>>() {
                    override fun onError(response: Response<BaseResp<Boolean>>?) {
                        super.onError(response)
                        ApiResponse("machine-pic-fail").also {
                            view?.onSuccess(it)
                        }
                        view?.hideLoading()
                    }

                    override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
                        super.onBusinessSuccess(response, fromCache)
                        // The loading is hidden before the detail query, because queryOrderById
                        // shows its own loading and hides it when it finishes.
                        view?.hideLoading()
                        // A null param queries id 0. Passing a callback stops queryOrderById from
                        // sending its "order-detail-*" keys. "machine-pic-success" is sent even
                        // when the detail query fails, and then its data is null.
                        queryOrderById(param?.id ?: 0) { entity ->
                            ApiResponse("machine-pic-success").apply {
                                data = entity
                            }.also {
                                view?.onSuccess(it)
                            }
                        }
                    }
                })
    }
}
