/*
 * Fetches the dictionaries, filter lists and sales ranking that the sale chart screen needs, each
 * with one OkGo POST to HttpConstants.BASE_URL plus a path. Every request wraps its outcome in an
 * ApiResponse whose string tag names both the request and whether it succeeded, so a single
 * onSuccess or onError on the view can tell the results apart. A non-null ValueCallback2 takes the
 * result instead of the view. The matching Flow method hands the request function to RxUtils so
 * the same call can be consumed as an Observable. Only the ranking request also hides the view's
 * loading indicator.
 */
package com.lk.produce.function.sale.presenter

import app.common2.ValueCallback2
import app.common2.JsonUtils
import app.common2.RxUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.bean.LkDictionaryDTO
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.bean.orders.ErpSaleDepartmentDTO
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lk.produce.function.sale.entity.ChartsItemDTO
import com.lk.produce.function.sale.entity.SaleRankParam
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import org.json.JSONObject
import io.reactivex.Observable

/**
 * Presenter for the sale chart screen. Each request comes in a callback form and an Observable
 * form, and both go through the same routing rule.
 */
class SaleChartPresenter : BasePresenter() {
    /**
     * Posts dictionary type id 51 and replies with display_success or display_fail. The callback
     * has no default value, so a caller who wants the view to receive the result must pass null
     * explicitly.
     */
    fun requestDisplayType(callback: ValueCallback2<ApiResponse<*>>?) {
        OkGo.post<BaseResp<CommonPagination<LkDictionaryDTO>>>(HttpConstants.BASE_URL + "sysDic/selectSysDicByDicTypeId")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("id", 51)
            })
            .execute(object : BusCallback<BaseResp<CommonPagination<LkDictionaryDTO>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<LkDictionaryDTO>>?>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    val resp = ApiResponse("display_success")
                    val data = response.body()?.data
                    // A missing body or missing data gives total 0 and an empty list, so consumers
                    // never receive null data; a body whose data is null yields total 0 and data
                    // [].
                    resp.total = data?.total ?: 0
                    resp.data = data?.list ?: arrayListOf<Any>()

                    // Exactly one receiver gets each result: the callback when one is given,
                    // otherwise the view. When the view is null the result is dropped without
                    // error.
                    if (callback == null) {
                        view?.onSuccess(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }

                override fun onError(response: Response<BaseResp<CommonPagination<LkDictionaryDTO>>?>) {
                    super.onError(response)
                    // Failure responses carry only the tag, with no data or total set, so
                    // receivers must branch on the tag before reading data.
                    val resp = ApiResponse("display_fail")
                    if (callback == null) {
                        view?.onError(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }
            })
    }

    fun displayTypeFlow(): Observable<ApiResponse<*>> {
        // Passing the method reference lets RxUtils supply its own callback, and a non-null
        // callback sends the result there rather than to the view.
        return RxUtils.toObservable(::requestDisplayType)
    }


    /**
     * Posts the SaleRankParam serialised by JsonUtils to the sales ranking path. The data is a
     * list of ChartsItemDTO and no total is set.
     */
    fun requestSalary(param: SaleRankParam, callback: ValueCallback2<ApiResponse<*>>? = null) {
        OkGo.post<BaseResp<List<ChartsItemDTO>>>(HttpConstants.BASE_URL + "erp/selectSalesRanking")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<List<ChartsItemDTO>>>() {
                // onFinish follows both success and error, so the loading indicator is hidden
                // whichever route the result takes, including when a callback rather than the view
                // receives it.
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<ChartsItemDTO>>?>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    val resp = ApiResponse("sale-chart-list-success")
                    resp.data = response.body()?.data ?: arrayListOf<Any>()

                    if (callback == null) {
                        view?.onSuccess(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }

                override fun onError(response: Response<BaseResp<List<ChartsItemDTO>>?>) {
                    super.onError(response)
                    val resp = ApiResponse("sale-chart-list-fail")
                    if (callback == null) {
                        view?.onError(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }
            })
    }

    fun salaryFlow(params: SaleRankParam): Observable<ApiResponse<*>> {
        // Uses the parameter-taking variant so that params is forwarded to requestSalary together
        // with the callback RxUtils supplies.
        return RxUtils.toObservableWithParam(::requestSalary, params)
    }


    /**
     * Same request shape as requestDisplayType, but it posts dictionary type id 49 and answers
     * with the statistics_success and statistics_fail tags.
     */
    fun requestStatisticsType(callback: ValueCallback2<ApiResponse<*>>?) {
        OkGo.post<BaseResp<CommonPagination<LkDictionaryDTO>>>(HttpConstants.BASE_URL + "sysDic/selectSysDicByDicTypeId")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("id", 49)
            })
            .execute(object : BusCallback<BaseResp<CommonPagination<LkDictionaryDTO>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<LkDictionaryDTO>>?>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    val resp = ApiResponse("statistics_success")
                    val data = response.body()?.data
                    resp.total = data?.total ?: 0
                    resp.data = data?.list ?: arrayListOf<Any>()

                    if (callback == null) {
                        view?.onSuccess(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }

                override fun onError(response: Response<BaseResp<CommonPagination<LkDictionaryDTO>>?>) {
                    super.onError(response)
                    val resp = ApiResponse("statistics_fail")
                    if (callback == null) {
                        view?.onError(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }
            })
    }

    fun statisticsTypeFlow(): Observable<ApiResponse<*>> {
        return RxUtils.toObservable(::requestStatisticsType)
    }

    /**
     * Asks for page 1 with 100 rows per page, and no later page is ever requested from this
     * presenter.
     */
    fun requestStatus(callback: ValueCallback2<ApiResponse<*>>? = null) {
        OkGo.post<BaseResp<List<OrderFilterDTO>>>(HttpConstants.BASE_URL + "erpDic/selectStatus")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("pageNum", 1)
                put("pageSize", 100)
            })
            .execute(object : BusCallback<BaseResp<List<OrderFilterDTO>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<OrderFilterDTO>>?>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    val resp = ApiResponse("status_success")
                    // The data here is a plain list rather than a pagination object, so total is
                    // not set on this response.
                    resp.data = response.body()?.data ?: arrayListOf<Any>()

                    if (callback == null) {
                        view?.onSuccess(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }

                override fun onError(response: Response<BaseResp<List<OrderFilterDTO>>?>) {
                    super.onError(response)
                    val resp = ApiResponse("status_fail")
                    if (callback == null) {
                        view?.onError(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }
            })
    }

    fun statusFlow(): Observable<ApiResponse<*>> {
        return RxUtils.toObservable(::requestStatus)
    }

    /**
     * Sends the same paging body as requestStatus to the departments path. The response type is
     * declared nullable, but the body is read the same way, with a fallback to an empty list.
     */
    fun selectErpSalesDepartments(callback: ValueCallback2<ApiResponse<*>>? = null) {
        OkGo.post<BaseResp<List<ErpSaleDepartmentDTO>>?>(HttpConstants.BASE_URL + "erpDic/selectErpSalesDepartments")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("pageNum", 1)
                put("pageSize", 100)
            })
            .execute(object : BusCallback<BaseResp<List<ErpSaleDepartmentDTO>>?>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<ErpSaleDepartmentDTO>>?>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache);
                    val resp = ApiResponse("department_success")
                    resp.data = response.body()?.data ?: arrayListOf<Any>()
                    if (callback == null) {
                        view?.onSuccess(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }

                override fun onError(response: Response<BaseResp<List<ErpSaleDepartmentDTO>>?>) {
                    super.onError(response);
                    val resp = ApiResponse("department_fail")
                    if (callback == null) {
                        view?.onError(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }
            })
    }

    fun departmentsFlow(): Observable<ApiResponse<*>> {
        return RxUtils.toObservable(::selectErpSalesDepartments)
    }

    /**
     * Posts to erpDic/selectOrderTypes with page 1 and size 100, and answers with order_success or
     * order_fail.
     */
    fun selectOrderStatus(callback: ValueCallback2<ApiResponse<*>>? = null) {
        OkGo.post<BaseResp<List<OrderFilterDTO>>?>(HttpConstants.BASE_URL + "erpDic/selectOrderTypes")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("pageNum", 1)
                put("pageSize", 100)
            })
            .execute(object : BusCallback<BaseResp<List<OrderFilterDTO>>?>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<OrderFilterDTO>>?>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache);
                    val resp = ApiResponse("order_success")
                    resp.data = response.body()?.data ?: arrayListOf<Any>()
                    if (callback == null) {
                        view?.onSuccess(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }

                override fun onError(response: Response<BaseResp<List<OrderFilterDTO>>?>) {
                    super.onError(response);
                    val resp = ApiResponse("order_fail")
                    if (callback == null) {
                        view?.onError(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }
            })
    }

    /**
     * Success and failure both reach the supplied callback as an ApiResponse, so failure is told
     * apart by its order_fail tag and not by which callback runs.
     */
    fun orderStatusFlow(): Observable<ApiResponse<*>> {
        return RxUtils.toObservable(::selectOrderStatus)
    }
}
