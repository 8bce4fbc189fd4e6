/*
 * Fetches the hot search list and passes it to the attached view as a "hot-query-success"
 * response. The request runs in first-cache-then-request mode, so a cached copy can be delivered
 * before the network reply. The isCache flag marks which delivery it is, yet both are handled
 * alike. Failures reach the view as onError(null).
 */
package com.lk.produce.function.datasearch.presenter

import com.lzy.okgo.cache.CacheMode
import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.datasearch.entity.HotSearchEntity
import com.lk.produce.function.datasearch.entity.HotSearchParams
import app.common2.JsonUtils
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import com.lzy.okgo.OkGo

class SearchPreviewPresenter : BasePresenter() {

    /**
     * 热门搜索
     */
    fun loadHotSearch(params: HotSearchParams) {
        val request =
            OkGo.post<BaseResp<List<HotSearchEntity>>>(HttpConstants.BASE_URL + "sysFileSearchLog/queryHotSysFileSearchLog")
                .tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST) //先使用缓存，不管是否存在，仍然请求
                .cacheKey(HttpConstants.BASE_URL + "sysFileSearchLog/queryHotSysFileSearchLog") //缓存的key
                .upJson(JsonUtils.toJson(params))
        request.execute(object : BusCallback<BaseResp<List<HotSearchEntity>>>() {
            override fun onError(response: Response<BaseResp<List<HotSearchEntity>>>) {
                super.onError(response)
                // No ApiResponse is built here, so the view gets no type string that would name
                // this call.
                getView()?.onError(null)
            }

            override fun onBusinessSuccess(
                response: Response<BaseResp<List<HotSearchEntity>>>,
                isCache: Boolean
            ) {
                super.onBusinessSuccess(response, isCache)
                val resp = ApiResponse("hot-query-success")
                // Data is passed as it arrives, with no empty-list default, so the view may
                // receive null.
                resp.data = response.body().data
                getView()?.onSuccess(resp);
            }
        })
    }
}
