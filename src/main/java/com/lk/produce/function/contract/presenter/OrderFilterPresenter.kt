/*
 * Fetches the option lists for filtering orders (approval states, approval node names, countries,
 * currencies, companies, sales areas and trading parties), each with one JSON POST to
 * HttpConstants.BASE_URL tagged with the presenter's tag. Each reply is wrapped in an ApiResponse
 * whose string code names the request and whether it succeeded, and on success its data holds the
 * parsed payload. Delivery follows the same rule throughout: a given ValueCallback2 receives the
 * result, and otherwise the view's onSuccess or onError does. The Flow methods hand the
 * callback-style methods to RxUtils, so the same request can be used as an Observable.
 */
package com.lk.produce.function.contract.presenter

import app.common2.ValueCallback2
import app.common2.JsonUtils
import app.common2.RxUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.bean.orders.AreaFilterDTO
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lk.produce.function.contract.entity.StatusDTO
import com.lk.produce.function.orderApprove.entity.ApproveNodeParam
import com.lk.produce.function.orderApprove.entity.SaleDTO
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import io.reactivex.Observable
import org.json.JSONObject
import com.lzy.okgo.OkGo

/**
 * The presenter has no fields of its own; every request reads tag and view from BasePresenter, so
 * calls do not depend on each other and may run in any order.
 */
class OrderFilterPresenter : BasePresenter() {

    /**
     * 流程状态
     */
    fun approveStatus(callback: ValueCallback2<ApiResponse<*>>?) {
        // Posts an empty JSON object, and the reply maps each key to a list of statuses;
        // LinkedHashMap keeps those keys in insertion order for whoever displays them.
        OkGo.post<BaseResp<LinkedHashMap<String, MutableList<StatusDTO>>>>(HttpConstants.BASE_URL + "erpApprove/approveSelect")
            .tag(tag)
            .upJson(JSONObject())
            .execute(object : BusCallback<BaseResp<LinkedHashMap<String, MutableList<StatusDTO>>>>() {
                override fun onError(response: Response<BaseResp<LinkedHashMap<String, MutableList<StatusDTO>>>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("approve-status-fail")
                    // A null callback sends the result to the view, and a non-null callback
                    // receives it instead, so the view is never told as well; every handler in
                    // this file repeats this branch.
                    if (callback == null) {
                        view?.onError(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<LinkedHashMap<String, MutableList<StatusDTO>>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val apiResponse = ApiResponse("approve-status-success")
                    // A null body or null data becomes an empty map, so a success always carries a
                    // non-null map and only the code "approve-status-success" marks it.
                    val map = response.body()?.data ?: linkedMapOf()
                    apiResponse.data = map
                    if (callback == null) {
                        view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }
            })
    }

    fun approveStatusFlow(): Observable<ApiResponse<*>> {
        // The request logic stays in approveStatus; this method only adapts that method, passed by
        // reference, to an Observable through RxUtils.
        return RxUtils.toObservable(::approveStatus)
    }

    /**
     * param is serialized as the request body, and its typeList also decides arg1 of the success
     * response.
     */
    fun selectApprovalNodeNames(param: ApproveNodeParam?, callback: ValueCallback2<ApiResponse<*>>?) {
        OkGo.post<BaseResp<MutableList<String>>>(HttpConstants.BASE_URL + "approve/selectApprovalNodeNames")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<MutableList<String>>>() {
                override fun onError(response: Response<BaseResp<MutableList<String>>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("approve-node-fail")
                    if (callback == null) {
                        view?.onError(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                override fun onBusinessSuccess(response: Response<BaseResp<MutableList<String>>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val apiResponse = ApiResponse("approve-node-success")
                    // first requested type, 1 when none was given
                    apiResponse.arg1 = param?.typeList?.getOrNull(0) ?: 1
                    // A null body or null data becomes an empty list, so the receiver can iterate
                    // without a null check.
                    val nodeNames = response.body()?.data ?: mutableListOf()
                    apiResponse.data = nodeNames
                    if (callback == null) {
                        view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }
            })
    }

    fun selectApprovalNodeNamesFlow(param: ApproveNodeParam?): Observable<ApiResponse<*>> {
        // param goes to RxUtils together with the method reference, so the Observable's request
        // carries the same body as a direct call.
        return RxUtils.toObservableWithParam(::selectApprovalNodeNames, param)
    }

    /**
     * 查询所有产地代码
     */
    fun selectErpCountriesByPage(callback: ValueCallback2<ApiResponse<*>>? = null) {
        // Only page 1 is requested, with at most 500 rows, so any countries past the 500th are not
        // fetched by this call.
        OkGo.post<BaseResp<CommonPagination<OrderFilterDTO>>>(HttpConstants.BASE_URL + "erpDic/selectErpCountriesByPage")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("pageNum", 1)
                put("pageSize", 500)
            })
            .execute(object : BusCallback<BaseResp<CommonPagination<OrderFilterDTO>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<OrderFilterDTO>>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("country_fail")
                    if (callback == null) {
                        view?.onError(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<OrderFilterDTO>>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val apiResponse = ApiResponse("country_success")
                    // The paged reply is unwrapped to its list alone, and paging fields are
                    // dropped; a null body, data or list gives an empty list.
                    val list = response.body()?.data?.list ?: mutableListOf()
                    apiResponse.data = list
                    if (callback == null) {
                        view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }
            })
    }

    /**
     * Paging fields are sent as in the other requests, but the reply is read as a plain list, not
     * a page, so data is used as it is.
     */
    fun selectErpCurrencies(callback: ValueCallback2<ApiResponse<*>>? = null) {
        OkGo.post<BaseResp<MutableList<OrderFilterDTO>>>(HttpConstants.BASE_URL + "erpDic/selectErpCurrencies")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("pageNum", 1)
                put("pageSize", 100)
            })
            .execute(object : BusCallback<BaseResp<MutableList<OrderFilterDTO>>>() {
                override fun onError(response: Response<BaseResp<MutableList<OrderFilterDTO>>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("currency_fail")
                    if (callback == null) {
                        view?.onError(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                override fun onBusinessSuccess(response: Response<BaseResp<MutableList<OrderFilterDTO>>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val apiResponse = ApiResponse("currency_success")
                    val list = response.body()?.data ?: mutableListOf()
                    apiResponse.data = list
                    if (callback == null) {
                        view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }
            })
    }

    /**
     * Unlike most methods here, callback has no default, so a caller that wants the view to get
     * the result must pass null explicitly.
     */
    fun selectErpProductCompanies(callback: ValueCallback2<ApiResponse<*>>?) {
        OkGo.post<BaseResp<MutableList<OrderFilterDTO>>>(HttpConstants.BASE_URL + "erpDic/selectErpProductCompanies")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("pageNum", 1)
                put("pageSize", 100)
            })
            .execute(object : BusCallback<BaseResp<MutableList<OrderFilterDTO>>>() {
                override fun onError(response: Response<BaseResp<MutableList<OrderFilterDTO>>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("product-company-fail")
                    if (callback == null) {
                        view?.onError(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                override fun onBusinessSuccess(response: Response<BaseResp<MutableList<OrderFilterDTO>>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val apiResponse = ApiResponse("product-company-success")
                    val list = response.body()?.data ?: mutableListOf()
                    apiResponse.data = list
                    if (callback == null) {
                        view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }
            })
    }

    fun selectErpProductCompaniesFlow(): Observable<ApiResponse<*>> {
        return RxUtils.toObservable(::selectErpProductCompanies)
    }

    /**
     * 查询大销售区域
     */
    fun selectErpSalesBigAreasByPage(callback: ValueCallback2<ApiResponse<*>>? = null) {
        // Only the first 100 large sales areas are requested, and a larger set is cut at 100.
        OkGo.post<BaseResp<CommonPagination<AreaFilterDTO>>>(HttpConstants.BASE_URL + "erpDic/selectErpSalesBigAreasByPage")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("pageNum", 1)
                put("pageSize", 100)
            })
            .execute(object : BusCallback<BaseResp<CommonPagination<AreaFilterDTO>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<AreaFilterDTO>>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("area_fail")
                    if (callback == null) {
                        view?.onError(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<AreaFilterDTO>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val apiResponse = ApiResponse("area_success")
                    // As with countries, only the page's list is kept, or an empty list when any
                    // level is null.
                    val list = response.body()?.data?.list ?: mutableListOf()
                    apiResponse.data = list
                    if (callback == null) {
                        view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }
            })
    }

    /**
     * 成交方
     */
    fun selectErpSalesByPage(param: CommonPageParam, callback: ValueCallback2<ApiResponse<*>>? = null) {
        // Paging here comes from the caller's CommonPageParam rather than a fixed first page, so
        // later pages can be loaded by changing param.
        OkGo.post<BaseResp<CommonPagination<SaleDTO>>>(HttpConstants.BASE_URL + "erpDic/selectErpSalesByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<SaleDTO>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<SaleDTO>>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("pick-list-fail")
                    if (callback == null) {
                        view?.onError(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                // This is the only request here that calls hideLoading, and it does so in
                // onFinish, so the view's loading indicator is hidden even when a callback took
                // the result.
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<SaleDTO>>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val apiResponse = ApiResponse("pick-list-success")
                    // Each page's list replaces nothing here, and merging pages is left to the
                    // receiver; a null body, data or list gives an empty list.
                    val list = response.body()?.data?.list ?: mutableListOf()
                    apiResponse.data = list
                    if (callback == null) {
                        view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }
            })
    }

    /**
     * This posts to the erp/ path rather than erpDic/, and the reply is a plain list even though
     * paging fields are sent.
     */
    fun selectUserSalesCompanys(callback: ValueCallback2<ApiResponse<*>>? = null) {
        OkGo.post<BaseResp<MutableList<OrderFilterDTO>>>(HttpConstants.BASE_URL + "erp/selectUserSalesCompanys")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("pageNum", 1)
                put("pageSize", 100)
            })
            .execute(object : BusCallback<BaseResp<MutableList<OrderFilterDTO>>>() {
                override fun onError(response: Response<BaseResp<MutableList<OrderFilterDTO>>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("sale_company_fail")
                    if (callback == null) {
                        view?.onError(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                override fun onBusinessSuccess(response: Response<BaseResp<MutableList<OrderFilterDTO>>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val apiResponse = ApiResponse("sale_company_success")
                    val list = response.body()?.data ?: mutableListOf()
                    apiResponse.data = list
                    if (callback == null) {
                        view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }
            })
    }

    fun selectUserSalesCompanysFlow(): Observable<ApiResponse<*>> {
        // The reference keeps the callback parameter despite its default value, so RxUtils sees
        // the same one-argument shape as in the other Flow methods.
        return RxUtils.toObservable(::selectUserSalesCompanys)
    }
}
