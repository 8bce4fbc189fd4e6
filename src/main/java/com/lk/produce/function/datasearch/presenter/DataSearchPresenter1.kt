/*
 * Sends global resource search requests and loads resource role tags, turning each reply into an
 * ApiResponse whose type string tells the receiver which call ran and whether it succeeded. The
 * two search methods give their result to the optional callback when one is passed, and otherwise
 * to the attached view. The Flow variants hand those same methods to RxUtils.toObservable so
 * callers can take the result as an Observable. On success, null data is replaced by an empty
 * entity or list, so receivers never get null data from these calls. Every request carries the
 * presenter's tag.
 */
package com.lk.produce.function.datasearch.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.datasearch.entity.DataSearchEntity
import com.lk.produce.function.datasearch.entity.DataSearchParams
import com.lk.produce.function.datasearch.entity.ResourceTagDTO
import app.common2.JsonUtils
import app.common2.RxUtils
import app.common2.ValueCallback2
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import com.lzy.okgo.OkGo
import org.json.JSONObject
import io.reactivex.Observable

class DataSearchPresenter1 : BasePresenter() {


    /**
     * 全局资源检索-分页
     */
    fun getDataSearch(
        params: DataSearchParams,
        callback: ValueCallback2<ApiResponse<*>>? = null
    ) {
        OkGo.post<BaseResp<DataSearchEntity>>(HttpConstants.BASE_URL + "es/querySearchDoc")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<DataSearchEntity>>() {
                override fun onError(response: Response<BaseResp<DataSearchEntity>>) {
                    super.onError(response)
                    val resp = ApiResponse("result-search-fail")
                    // With no callback the safe call yields null, so the elvis hands the failure
                    // to the view instead.
                    callback?.invoke(resp) ?: getView()?.onError(resp)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<DataSearchEntity>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val body = response.body()
                    // A reply without data becomes an entity holding an empty list, so receivers
                    // can read list without a null check.
                    if (body.data == null) {
                        body.data = DataSearchEntity().apply {
                            this.list = ArrayList()
                        }
                    }
                    // The failure type is shared with querySearchDocForAgg, so only the success
                    // types tell the two searches apart.
                    val apiResponse = ApiResponse("result-search-success")
                    apiResponse.data = response.body().data
                    callback?.invoke(apiResponse) ?: getView()?.onSuccess(apiResponse)
                }
            })
    }

    fun getDataSearchFlow(params: DataSearchParams): Observable<ApiResponse<*>> {
        // Passes a reference to getDataSearch together with params, and RxUtils builds the
        // Observable from that callback-style call.
        return RxUtils.toObservable(::getDataSearch, params)
    }

    /**
     * 全局资源检索-不分页
     */
    fun querySearchDocForAgg(
        params: DataSearchParams,
        callback: ValueCallback2<ApiResponse<*>>? = null
    ) {
        // The JSON round trip yields a separate DataSearchParams, so the changes below never reach
        // the caller's object. For example, a caller on page 3 with a grade filter sends pageNum 1
        // and no fileGrades here, while its own params still say page 3.
        val aggParams = JsonUtils.fromJson(JsonUtils.toJson(params), DataSearchParams::class.java)
        aggParams.fileGrades = null
        aggParams.pageNum = 1
        OkGo.post<BaseResp<DataSearchEntity>>(HttpConstants.BASE_URL + "es/querySearchDocForAgg")
            .tag(tag)
            .upJson(JsonUtils.toJson(aggParams))
            .execute(object : BusCallback<BaseResp<DataSearchEntity>>() {
                override fun onError(response: Response<BaseResp<DataSearchEntity>>) {
                    super.onError(response)
                    val resp = ApiResponse("result-search-fail")
                    callback?.invoke(resp) ?: getView()?.onError(resp)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<DataSearchEntity>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val body = response.body()
                    if (body.data == null) {
                        body.data = DataSearchEntity().apply {
                            this.list = ArrayList()
                        }
                    }
                    // This success type differs from getDataSearch's, so one view can serve both
                    // calls and still tell their results apart.
                    val apiResponse = ApiResponse("search-doc-success")
                    apiResponse.data = response.body().data
                    callback?.invoke(apiResponse) ?: getView()?.onSuccess(apiResponse)
                }
            })
    }

    fun querySearchDocForAggFlow(params: DataSearchParams): Observable<ApiResponse<*>> {
        return RxUtils.toObservable(::querySearchDocForAgg, params)
    }

    /**
     * 加载资源角色标签
     */
    fun loadResourceTags() {
        getView()?.showLoading()
        // An empty JSON object is sent as the body, so the request carries no filters.
        val params: JSONObject = JSONObject()
        val request =
            OkGo.post<BaseResp<List<ResourceTagDTO>>>(HttpConstants.BASE_URL + "fileRoleRelation/load")
                .tag(tag)
                .upJson(params)
        request.execute(object : BusCallback<BaseResp<List<ResourceTagDTO>>>() {
            override fun onError(response: Response<BaseResp<List<ResourceTagDTO>>>) {
                super.onError(response)
                val resp = ApiResponse("resource-tag-fail")
                // This method takes no callback, so both of its outcomes always go to the view.
                getView()?.onError(resp)
            }

            override fun onBusinessSuccess(
                response: Response<BaseResp<List<ResourceTagDTO>>>,
                isCache: Boolean
            ) {
                super.onBusinessSuccess(response, isCache)
                val resp = ApiResponse("resource-tag-success")
                // Null data becomes an empty list, matching the defaulting done by the search
                // methods.
                resp.data = response.body().data ?: ArrayList<ResourceTagDTO>()
                getView()?.onSuccess(resp)
            }
        })
    }

}
