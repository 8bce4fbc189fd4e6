/*
 * Loads project lists for a view and reports each outcome as an ApiResponse code through onSuccess
 * or onError. For first-page requests of the user's own projects, locally stored offline targets
 * are prepended and their count is added to the total. If such a request fails, the result falls
 * back to the project list that requestProjectCache stored in OkGo's cache, again with offline
 * targets in front. requestProjectCache and loadCachedProjects build the same URL-plus-user-id
 * key, so the fallback has data only after requestProjectCache has cached a response for that
 * user. changeOrder posts a new ordering, with the loading indicator shown until the call
 * finishes.
 */
package com.lk.produce.function.worknew.presenter

import android.annotation.SuppressLint
import android.util.Log
import mvp.ApiResponse
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.cache.CacheManager
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.worknew.entity.ChangeOrderParam
import com.lk.produce.function.worknew.entity.ProjectEntity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import app.offline.TargetOfflineStore
import org.json.JSONObject
import app.net.RefreshType
import app.common2.JsonUtils
import app.common2.UrlUtil
import java.text.SimpleDateFormat
import java.util.Calendar

class TargetPresenter : BasePresenter() {

    /** 离线目标数量 */
    private var offlineCount = 0

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * 加载项目缓存数据
     */
    fun loadCachedProjects(): MutableList<ProjectEntity> {
        val cachedList = mutableListOf<ProjectEntity>()
        try {
            // This key must match the cacheKey used in requestProjectCache, or the lookup finds
            // nothing.
            val cacheEntry = CacheManager.getInstance().get(
                UrlUtil.buildUrl("okrProject/selectOkrProjectCache") + "_" + (LoginHelper.userId?.toString() ?: "")
            )
            // If the entry is missing or holds another type, the safe cast gives null and the list
            // stays empty; any exception is printed and the empty list is returned.
            val baseResp = cacheEntry?.getData() as? BaseResp<List<ProjectEntity>>
            cachedList.addAll(baseResp?.data ?: ArrayList())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cachedList
    }

    /**
     * 请求项目缓存数据
     */
    fun requestProjectCache() {
        // 设置请求日期范围
        val calendar = Calendar.getInstance()
        // Steps back 30 days for startTm, then forward 30 days to today for endTm, giving a 30-day
        // window that ends today.
        calendar.add(Calendar.DAY_OF_YEAR, -30)
        val startTm = dateFormat.format(calendar.time)
        calendar.add(Calendar.DAY_OF_YEAR, 30)
        val endTm = dateFormat.format(calendar.time)
        val json = JSONObject()
        json.put("startTm", startTm)
        json.put("endTm", endTm)
        //获取项目缓存数据
        OkGo.post<BaseResp<MutableList<ProjectEntity>?>>(HttpConstants.BASE_URL + "okrProject/selectOkrProjectCache")
            .tag(tag)
            .upJson(json)
            .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
            .cacheKey(UrlUtil.buildUrl("okrProject/selectOkrProjectCache") + "_" + (LoginHelper.userId?.toString() ?: ""))
            .execute(object : BusCallback<BaseResp<MutableList<ProjectEntity>?>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<MutableList<ProjectEntity>?>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                }

                override fun onError(response: Response<BaseResp<MutableList<ProjectEntity>?>>) {
                    super.onError(response)
                }

                override fun showErrorToast(): Boolean {
                    return false
                }
            })
    }

    /**
     * 查询项目列表，type 为 1 时查询关联方项目
     * @param type
     */
    fun requestProjectInfo(refreshType: RefreshType, param: CommonPageParam, type: Int) {
        // type 1 selects the related-party endpoint; any other value selects the user's own
        // projects.
        val finalUrl = if (type == 1) "okrProject/relatePartySelectOkrProjectByPage" else "okrProject/selectOkrProjectByPage"
        OkGo.post<BaseResp<CommonPagination<ProjectEntity>>>(HttpConstants.BASE_URL + finalUrl)
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<ProjectEntity>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<ProjectEntity>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // A null page body yields an empty list, so the merge below still works.
                    val fetchedList = response.body().data?.list ?: ArrayList()
                    // Only first pages of own projects merge offline targets. For example, 2
                    // offline targets, 10 fetched items and a server total of 25 give a 12-item
                    // list with a total of 27.
                    if (refreshType != RefreshType.LOAD_MORE && type != 1) {
                        // 首次加载，需要合并所有数据
                        // 获取离线数据并插入
                        val startTime = System.currentTimeMillis()
                        val localTargets = TargetOfflineStore.instance.queryLocalTargets()
                        offlineCount = localTargets.size

                        // Inserting at index 0 places offline targets ahead of server items.
                        fetchedList.addAll(0, localTargets)

                        val costTime = System.currentTimeMillis() - startTime
                        Log.i("tag", "数据库遍历需要花费多长时间: $costTime")
                    }
                    val result = ApiResponse("project-list-success")
                    result.data = fetchedList
                    result.extra = param.keyword
                    // offlineCount is added here even on load-more and type 1 responses, which do
                    // not refresh it.
                    result.total = (response.body().data?.total ?: 0) + offlineCount
                    //通知视图层刷新页面UI
                    view?.onSuccess(result)
                }

                override fun onError(response: Response<BaseResp<CommonPagination<ProjectEntity>>>) {
                    super.onError(response)
                    // Load-more and related-party failures report an error, while first-page
                    // failures of own projects fall back to cached and offline data.
                    if (refreshType == RefreshType.LOAD_MORE || type == 1) {
                        //加载更多或查询关联方项目时直接返回失败
                        val errorResults = ApiResponse("project-list-fail")
                        view?.onError(errorResults)
                    } else {
                        // 创建结果列表
                        val cachedList = mutableListOf<ProjectEntity>()
                        // 1. 尝试加载缓存数据
                        cachedList.addAll(loadCachedProjects())
                        // 2. 获取离线数据并插入
                        cachedList.addAll(0, TargetOfflineStore.instance.queryLocalTargets())

                        val result = ApiResponse("project-list-success")
                        result.data = cachedList
                        // The cache holds no server total, so the total is just the merged list
                        // size.
                        result.total = cachedList.size
                        //通知视图层刷新页面UI
                        view?.onSuccess(result)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // requestProjectInfo does not call showLoading, but the indicator is hidden
                    // here after either success or error.
                    view?.hideLoading()
                }
            })
    }


    /**
     * 修改项目排序
     */
    fun changeOrder(param: ChangeOrderParam) {
        // The indicator shown here is hidden in onFinish whatever the outcome.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "okrProject/changeOrder")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    val results = ApiResponse("sort-list-fail")
                    view?.onError(results)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // Success is reported without reading the Boolean in the response body.
                    val results = ApiResponse("sort-list-success")
                    view?.onSuccess(results)
                }
            })
    }

}
