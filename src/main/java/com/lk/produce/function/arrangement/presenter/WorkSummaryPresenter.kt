/*
 * Presenter that loads work-progress summaries and related daily records over HTTP with OkGo and
 * reports each result to the view as an ApiResponse tagged with a string code. cacheTwoWeekAgo
 * requests a date-keyed map of summaries, so OkGo stores that response under a per-user cache key.
 * When loadSummaryItems fails, it reads that stored entry back and returns the list for the
 * requested date. loadRelatedDailyRecords likewise falls back to the cache entry at
 * WorkDailyPresenter.buildCacheKey() and filters those daily items by object id. The two fields
 * keep the parsed cache in memory, so later failures skip re-reading it.
 */
package com.lk.produce.function.arrangement.presenter

import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.cache.CacheManager
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.entity.SelectGoatResp
import com.lk.produce.function.arrangement.entity.SummaryParam
import com.lk.produce.function.arrangement.entity.WorkDailyItem
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import app.net.RefreshType
import app.common2.BaseApp
import app.common2.JsonUtils
import app.common2.NetworkUtils2
import app.common2.UrlUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

/**
 * @Description：工作汇总presenter
 */
class WorkSummaryPresenter : BasePresenter() {

    /**
     * Date-keyed summaries parsed from the stored prefetch response. It stays null until the first
     * failed loadSummaryItems and is set back to null by cacheTwoWeekAgo, so the next fallback
     * reads the cache again.
     */
    private var summaryCache: HashMap<String, List<SelectGoatResp>>? = null
    /**
     * Daily items read from the daily-record cache on the first failed loadRelatedDailyRecords.
     * Nothing here resets it, so later fallbacks reuse that first snapshot.
     */
    private var dailyItems: List<WorkDailyItem>? = null

    fun cacheTwoWeekAgo() {
        summaryCache = null
        val format = SimpleDateFormat("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        // The start date sent to the server is 20 days before today, formatted as yyyy-MM-dd.
        calendar.add(Calendar.DAY_OF_YEAR, -20)
        val summaryParam =
            SummaryParam(LoginHelper.userId, format.format(calendar.getTime()))
        // FIRST_CACHE_THEN_REQUEST has OkGo deliver any stored copy first and then request the
        // network. The cache key is the endpoint's cache name plus the user id, so each user gets
        // a separate entry. loadSummaryItems rebuilds this same key to read the entry back.
        OkGo.post<BaseResp<HashMap<String, List<SelectGoatResp>>>>(HttpConstants.BASE_URL + "item/selectLkWorkProgressItemObjsCache")
            .tag(tag)
            .upJson(JsonUtils.toJson(summaryParam))
            .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
            .cacheKey(UrlUtil.toCacheName("item/selectLkWorkProgressItemObjsCache") + '_' + (LoginHelper.userId?.toString() ?: ""))
            .execute(object :
                BusCallback<BaseResp<HashMap<String, List<SelectGoatResp>>>>() {
                // The prefetch runs in the background, so its failures show no toast.
                override fun showErrorToast(): Boolean {
                    return false
                }

                // These callbacks only delegate to BusCallback and never reach the view. This call
                // matters only for the cache entry it leaves behind.
                override fun onBusinessSuccess(
                    response: Response<BaseResp<HashMap<String, List<SelectGoatResp>>>>,
                    isBuffer: Boolean
                ) {
                    super.onBusinessSuccess(response, isBuffer)
                }

                override fun onError(response: Response<BaseResp<HashMap<String, List<SelectGoatResp>>>>) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                }
            })
    }

    fun loadRelatedDailyRecords(summaryParam: SummaryParam) {
        // The loading view is hidden in onFinish, which runs after both success and error.
        view?.showLoading()
        OkGo.post<BaseResp<List<WorkDailyItem>>>(HttpConstants.BASE_URL + "item/selectLkWorkProgressRecordsByObjId")
            .tag(tag)
            .upJson(JsonUtils.toJson(summaryParam))
            .execute(object :
                BusCallback<BaseResp<List<WorkDailyItem>>>() {
                override fun onFinish() {
                    super.onFinish()
                    view!!.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<WorkDailyItem>>>,
                    isBuffer: Boolean
                ) {
                    super.onBusinessSuccess(response, isBuffer)
                    // The view tells results apart by this code string. The offline fallback below
                    // sends the same code for locally filtered data.
                    val apiResponse = ApiResponse<List<WorkDailyItem>>("summary_relate_daily_success")
                    apiResponse.data = response.body().data
                    view?.onSuccess(apiResponse)
                }

                override fun onError(response: Response<BaseResp<List<WorkDailyItem>>>) {
                    super.onError(response)
                    // 本地筛选
                    try {
                        // Any missing or mistyped cache entry throws, so the catch block reports
                        // summary_relate_daily_fail.
                        if (dailyItems == null) {
                            val dailyCache = CacheManager.getInstance()
                                .get(WorkDailyPresenter.buildCacheKey())?.data as? BaseResp<CommonPagination<WorkDailyItem>>
                            dailyItems = dailyCache?.data?.list ?: throw Exception()
                        }
                        val relatedItems = arrayListOf<WorkDailyItem>()
                        dailyItems?.forEach {
                            // objId is turned into a string before the contains check. Items whose
                            // relateObjIds is null fail the == true test and are skipped.
                            if (it.relateObjIds?.contains(summaryParam.objId.toString()) == true) {
                                relatedItems.add(it)
                            }
                        }
                        // If nothing matches, the empty list is still reported as a success.
                        val apiResponse = ApiResponse<List<WorkDailyItem>>("summary_relate_daily_success")
                        apiResponse.data = relatedItems
                        view?.onSuccess(apiResponse)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val apiResponse =
                            ApiResponse<List<WorkDailyItem>>("summary_relate_daily_fail")
                        view?.onError(apiResponse)
                    }

                }
            })
    }

    /**
     * 加载数据
     */
    fun loadSummaryItems(requestMode: RefreshType, summaryParam: SummaryParam) {
        // Unlike loadRelatedDailyRecords, this method does not show loading, but its onFinish
        // still hides it.
        OkGo.post<BaseResp<List<SelectGoatResp>>>(HttpConstants.BASE_URL + "item/selectLkWorkProgressItemObjs")
            .tag(tag)
            .upJson(JsonUtils.toJson(summaryParam))
            .execute(object :
                BusCallback<BaseResp<List<SelectGoatResp>>>() {
                override fun onFinish() {
                    super.onFinish()
                    view!!.hideLoading()
                }

                override fun showErrorToast(): Boolean {
                    // The toast appears on a FIRST load or whenever the network is connected. For
                    // example, a non-first refresh while offline stays silent and falls back to
                    // the cache.
                    return requestMode == RefreshType.FIRST || NetworkUtils2.isNetworkConnected(
                        BaseApp.instance
                    )
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<SelectGoatResp>>>,
                    isBuffer: Boolean
                ) {
                    super.onBusinessSuccess(response, isBuffer)
                    val apiResponse =
                        ApiResponse<List<SelectGoatResp>>("summary-success")
                    apiResponse.data = response.body().data
                    view?.onSuccess(apiResponse)
                }

                override fun onError(response: Response<BaseResp<List<SelectGoatResp>>>) {
                    super.onError(response)
                    try {
                        if (summaryCache == null) {
                            // This key must match the one set in cacheTwoWeekAgo, or the lookup
                            // finds nothing and the call reports summary-fail.
                            val key = UrlUtil.toCacheName("item/selectLkWorkProgressItemObjsCache") + '_' + (LoginHelper.userId?.toString() ?: "")
                            // This local val shadows the field, so the field is assigned through
                            // this@WorkSummaryPresenter.
                            val summaryCache =
                                CacheManager.getInstance()
                                    .get(key)?.data as? BaseResp<HashMap<String, List<SelectGoatResp>>>
                            this@WorkSummaryPresenter.summaryCache = summaryCache?.data
                            if (this@WorkSummaryPresenter.summaryCache == null) {
                                throw Exception()
                            }
                        }
                        // A date missing from the map gives null data, yet the result is still
                        // reported as summary-success.
                        val summaries = this@WorkSummaryPresenter.summaryCache?.get(summaryParam.date)
                        val apiResponse =
                            ApiResponse<List<SelectGoatResp>>("summary-success")
                        apiResponse.data = summaries
                        view?.onSuccess(apiResponse)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val apiResponse =
                            ApiResponse<List<SelectGoatResp>>("summary-fail")
                        // This is reached when no usable summary cache exists, for example when
                        // cacheTwoWeekAgo never completed for this user.
                        view?.onError(apiResponse)
                    }
                }
            })
    }

}
