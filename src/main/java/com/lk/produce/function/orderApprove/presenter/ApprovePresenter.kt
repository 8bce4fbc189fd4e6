/*
 * Wraps each server call used by the shipment approval screens in one presenter method that posts
 * JSON to a fixed path under HttpConstants.BASE_URL and reports the outcome. Requests go through
 * OkGo and are tagged with the presenter's tag. Bodies are either a DTO serialized by JsonUtils or
 * a small JSONObject built in place. Each response passes through a BusCallback, whose
 * onBusinessSuccess and onError wrap the result in an ApiResponse labelled with a string code.
 * That ApiResponse goes to the view's onSuccess or onError, or to a caller-supplied callback when
 * one is given. Many methods show the view's loading indicator before posting and hide it in
 * onFinish, and the ...Flow methods hand the callback form to toObservable to get an Observable.
 */
package com.lk.produce.function.orderApprove.presenter

import com.example.mvpcore.BasePresenter
import app.common2.JsonUtils
import app.common2.ValueCallback2
import app.common2.toObservable
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.bean.CommonPagination
import com.lk.produce.bean.LkDictionaryDTO
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.orderApprove.entity.AddApproveProcessParam
import com.lk.produce.function.orderApprove.entity.ApproveHistoryDTO
import com.lk.produce.function.orderApprove.entity.ApproveListParam
import com.lk.produce.function.orderApprove.entity.ApproveProcessParam
import com.lk.produce.function.orderApprove.entity.ApproveRecordDTO
import com.lk.produce.function.orderApprove.entity.MachineKeyWordDTO
import com.lk.produce.function.orderApprove.entity.PendingOrderDTO
import com.lk.produce.function.orderApprove.entity.ProductStockDTO
import com.lk.produce.function.orderApprove.entity.ProductStockParam
import com.lk.produce.function.orderApprove.entity.QueryProcessParam
import com.lk.produce.function.orderApprove.entity.ShipmentDetailDTO
import com.lk.produce.function.orderApprove.entity.SpecialDetailDTO
import com.lk.produce.function.orderApprove.entity.SplitApproveParam
import com.lk.produce.function.orderApprove.entity.StockListDTO
import com.lk.produce.function.orderApprove.entity.ApproveListItemDTO
import com.lk.produce.function.orderApprove.entity.ApproveCustomerInfo
import com.lk.produce.function.orderApprove.entity.ApproveProcessDTO
import io.reactivex.Observable
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import com.lzy.okgo.OkGo
import org.json.JSONObject
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Declares no fields of its own; the inherited view and tag are the only state the methods share.
 * Each call starts an independent request, so calling a method twice runs two requests, and the
 * receiver gets two results in whatever order they complete. Receivers tell results apart by the
 * string code passed to ApiResponse, so a new method needs its own pair of codes unless it is
 * meant to share one.
 */
class ApprovePresenter : BasePresenter() {

    /**
     * 更新成品信息接口
     */
    fun updateErpInfo(
        dto: ShipmentDetailDTO?, isRefresh: Boolean = true,
        callback: ValueCallback2<ApiResponse<*>>? = null
    ) {
        // Shown before the request is built. OkGo calls onFinish after either onSuccess or
        // onError, so the hideLoading in onFinish below clears the indicator on both paths.
        view?.showLoading()
        // The whole dto is serialized as the request body. tag(tag) lets OkGo cancel this request
        // by the presenter's tag together with every other request started here.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "erpApprove/updateErpProdShipment")
            .tag(tag)
            .upJson(JsonUtils.toJson(dto))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    // The super call runs first, so BusCallback's own error handling happens
                    // before the presenter reports anything.
                    super.onError(response)
                    val apiResponse = ApiResponse("update-erp-info-fail")
                    // When callback is null, the safe call yields null and the Elvis hands the
                    // failure to the view. The code update-erp-info-fail is the same on either
                    // path.
                    callback?.invoke(apiResponse) ?: view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // data is set from the caller's isRefresh argument, not from the server's
                    // Boolean body, which is ignored. Called with isRefresh = false, a successful
                    // update reports data false, even if the server returned true.
                    val apiResponse = ApiResponse("update-erp-info-success")
                    //如果value为true就刷新数据
                    apiResponse.data = isRefresh
                    // With no callback, the success goes to view.onSuccess. This is the default
                    // case, since callback defaults to null.
                    callback?.invoke(apiResponse) ?: view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 添加成品流程审批记录
     */
    fun addApproveProcess(param: AddApproveProcessParam) {
        // Unlike updateErpInfo, this method has no callback parameter, so both outcomes always go
        // to the view.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "erpApprove/addProdShipmentApproveProcess")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    // Only the failure code is reported. The response passed to onError is not
                    // forwarded, so the view cannot show a server message from here.
                    view?.onError(ApiResponse("add-approve-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("add-approve-success")
                    // Forwards the server's Boolean unchanged, unlike updateErpInfo, which
                    // substitutes its refresh flag.
                    apiResponse.data = response.body().data
                    view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 新增审批
     */
    fun addShipmentApprove(id: Int?) {
        view?.showLoading()
        val json = JSONObject()
        // org.json removes a key that is put with a null value. A null id therefore sends the
        // empty object {} rather than an id of null.
        json.put("id", id)
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "erpApprove/addShipmentApprove")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("add-shipment-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("add-shipment-success")
                    apiResponse.data = response.body().data
                    view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 审批
     */
    fun approveProcessAudit(param: ApproveProcessParam) {
        view?.showLoading()
        // Follows the same loading and reporting pattern as addApproveProcess. Its
        // approve-process-audit codes let the view tell an audit result apart from an add result.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "erpApprove/approveProShipNode")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("approve-process-audit-fail")
                    view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("approve-process-audit-success")
                    apiResponse.data = response.body().data
                    view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 查询审批记录
     */
    fun loadApproveRecords(id: Int?) {
        view?.showLoading()
        val json = JSONObject()
        json.put("id", id)
        // The response is typed as a single ApproveRecordDTO, and on success the data is forwarded
        // as is.
        OkGo.post<BaseResp<ApproveRecordDTO>>(HttpConstants.BASE_URL + "erpApprove/selectApproveRecords")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<ApproveRecordDTO>>() {
                override fun onError(response: Response<BaseResp<ApproveRecordDTO>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("approve-record-fail")
                    // A failure carries only the code; the view gets no record data.
                    view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<ApproveRecordDTO>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("approve-record-success")
                    apiResponse.data = response.body().data
                    view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     *备份审批数据
     */
    fun backUpApproveData(id: Int?, orderId: Int?) {
        val json = JSONObject()
        json.put("id", id)
        // Both keys follow the org.json null rule, so a null orderId sends only id, and two nulls
        // send {}.
        json.put("orderId", orderId)
        // No loading indicator is shown, and the callback object overrides nothing. Neither
        // success nor failure is passed to the view, so a caller gets no signal when this request
        // ends.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "erpApprove/backUpApproveData")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<Boolean>>() {

            })
    }

    /**
     * 检查机器序列号
     */
    fun checkSerialNos(param: ProductStockParam) {
        // Neither showLoading nor an onFinish override is used here, so this call leaves the
        // view's loading state untouched.
        OkGo.post<BaseResp<ProductStockDTO>>(HttpConstants.BASE_URL + "rankMachineInformation/checkSerialNos")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<ProductStockDTO>>() {
                override fun onError(res: Response<BaseResp<ProductStockDTO>>) {
                    super.onError(res)
                    val apiResponse = ApiResponse("check-serial-fail")
                    view?.onError(apiResponse)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<ProductStockDTO>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("check-serial-success")
                    apiResponse.data = response.body().data
                    // The ProductStockDTO from the body is forwarded as is under
                    // check-serial-success.
                    view?.onSuccess(apiResponse)
                }
            })
    }
    /**
     * 编辑特批改后使用详情
     */
    fun editApproveUpdateInfo(dto: SpecialDetailDTO?, callback: ValueCallback2<Boolean>?) {
        // No loading indicator is involved. The outcome goes to the callback when one is given,
        // otherwise to the view.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "erpApprove/editApproveUpdateInfo")
            .tag(tag)
            .upJson(JsonUtils.toJson(dto))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("edit-special-fail")
                    // A callback that is present receives false instead of an ApiResponse. Only a
                    // null callback lets the view receive edit-special-fail.
                    callback?.invoke(false) ?: view?.onError(apiResponse)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("edit-special-success")
                    apiResponse.data = response.body().data
                    // The callback receives the bare Boolean from the body, while the view path
                    // receives the same value wrapped in an ApiResponse.
                    callback?.invoke(response.body().data) ?: view?.onSuccess(apiResponse)
                }
            })
    }
    /**
     *  内控标准字典
     **/
    fun loadInternalStandardDict() {
        // Takes no arguments. The body is always the same object with id 63, so every call asks
        // for the same dictionary.
        OkGo.post<BaseResp<CommonPagination<LkDictionaryDTO>>>(HttpConstants.BASE_URL + "sysDic/selectSysDicByDicTypeId")
            .tag(tag)
            .upJson(JSONObject().apply { put("id", 63) })
            .execute(object : BusCallback<BaseResp<CommonPagination<LkDictionaryDTO>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<LkDictionaryDTO>>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("internal_standard_fail")
                    // These codes use underscores, unlike the hyphenated codes elsewhere in this
                    // class, so a view matching on codes must use the exact strings.
                    view?.onError(apiResponse)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<LkDictionaryDTO>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("internal_standard_success")
                    // This method also uses a safe call on body(), unlike the other methods. A
                    // missing body or a null data still reports total 0 with an empty list.
                    apiResponse.total =
                        response.body()?.data?.total ?: 0
                    apiResponse.data =
                        response.body()?.data?.list
                            ?: arrayListOf<LkDictionaryDTO>()
                    view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 进入下一节点
     */
    fun moveToNextNode(id: Int?) {
        // Shows the loading indicator; onFinish below hides it again whatever the outcome.
        view?.showLoading()
        val json = JSONObject()
        json.put("id", id)
        // The id is sent as the only key and is dropped when null.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "erpApprove/stepNextNode")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("move-to-next-node-fail")
                    view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("move-to-next-node-success")
                    // The server's Boolean is forwarded as is under move-to-next-node-success.
                    apiResponse.data = response.body().data
                    view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 查询审批历史分页列表
     */
    fun loadHistoryApprovePage(param: CommonPageParam) {
        view?.showLoading()

        // param is serialized as the whole paging request, and the reply is a CommonPagination of
        // ApproveHistoryDTO.
        OkGo.post<BaseResp<CommonPagination<ApproveHistoryDTO>>>(HttpConstants.BASE_URL + "erpApprove/selectHistoryApproveByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<ApproveHistoryDTO>>>() {

                override fun onError(response: Response<BaseResp<CommonPagination<ApproveHistoryDTO>>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("list-fail")
                    // The codes list-fail and list-success are shared with requestInfo and
                    // loadCurrentUserPendingOrders. A view that issues more than one of these
                    // calls must tell the results apart by context, because the code alone does
                    // not.
                    view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<ApproveHistoryDTO>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("list-success")
                    // A null data gives an empty list and total 0. Otherwise total is converted
                    // with toInt, so a page of 20 items out of 135 reports a 20-item list with
                    // total 135.
                    apiResponse.data = response.body().data?.list ?: arrayListOf<Any>()
                    apiResponse.total = response.body().data?.total?.toInt() ?: 0
                    view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 分页请求
     */
    fun requestInfo(param: ApproveListParam?, callback: ValueCallback2<ApiResponse<*>>?) {
        // No loading indicator is shown or hidden. The result goes to the callback when one is
        // given, otherwise to the view, which makes this method usable from requestInfoFlow.
        OkGo.post<BaseResp<CommonPagination<ApproveListItemDTO>>>(HttpConstants.BASE_URL + "erpApprove/selectProdShipmentApproveByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<ApproveListItemDTO>>>() {

                override fun onError(res: Response<BaseResp<CommonPagination<ApproveListItemDTO>>>) {
                    super.onError(res)
                    val apiResponse = ApiResponse("list-fail")
                    // callback?.let evaluates to the result of invoke. When callback is null, the
                    // whole expression is null, and the Elvis routes the failure to view.onError.
                    callback?.let {
                        it.invoke(apiResponse)
                    } ?: view?.onError(apiResponse)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<ApproveListItemDTO>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("list-success")
                    // Applies the same empty-list and total-0 fallbacks as loadHistoryApprovePage,
                    // with the same list-success code.
                    apiResponse.data = response.body().data?.list ?: arrayListOf<Any>()
                    apiResponse.total = response.body().data?.total?.toInt() ?: 0
                    callback?.let {
                        it.invoke(apiResponse)
                    } ?: view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 分页请求(Observable)
     */
    fun requestInfoFlow(params: ApproveListParam): Observable<ApiResponse<*>> {
        // Passes a reference to requestInfo together with params to toObservable. The Observable's
        // item type, ApiResponse<*>, matches the value type of requestInfo's callback.
        return toObservable(this::requestInfo, params)
    }

    /**
     * 查询用户的待审批单据
     */
    fun loadCurrentUserPendingOrders() {
        view?.showLoading()
        val json = JSONObject()
        // The body is an empty JSON object; no parameter from the caller is sent.
        OkGo.post<BaseResp<LinkedHashMap<String, MutableList<PendingOrderDTO>>>>(HttpConstants.BASE_URL + "erpApprove/selectCurrentUserProductionApprova")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<LinkedHashMap<String, MutableList<PendingOrderDTO>>>>() {
                override fun onError(response: Response<BaseResp<LinkedHashMap<String, MutableList<PendingOrderDTO>>>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("list-fail")
                    view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<LinkedHashMap<String, MutableList<PendingOrderDTO>>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("list-success")
                    // The result maps string keys to lists of PendingOrderDTO. LinkedHashMap
                    // iterates in the order its entries were put in, and a null data becomes an
                    // empty map, so a success always carries a non-null map.
                    apiResponse.data = response.body().data
                        ?: LinkedHashMap<String, MutableList<PendingOrderDTO>>()
                    view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 查询特批改后使用详情
     */
    fun selectApproveUpdateDetail(id: Int?, callback: ValueCallback2<SpecialDetailDTO>?) {
        val json = JSONObject()
        // The key is prodId here, not the id used by the other single-id requests, and it is
        // dropped when id is null.
        json.put("prodId", id)
        OkGo.post<BaseResp<SpecialDetailDTO>>(HttpConstants.BASE_URL + "erpApprove/selectApproveUpdateDetail")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<SpecialDetailDTO>>() {
                override fun onError(response: Response<BaseResp<SpecialDetailDTO>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("special-detail-fail")
                    // A callback that is present is invoked with null on failure, so any callback
                    // passed here must accept a null detail. Only a null callback lets the view
                    // receive special-detail-fail.
                    callback?.invoke(null) ?: view?.onError(apiResponse)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<SpecialDetailDTO>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("special-detail-success")
                    apiResponse.data = response.body().data
                    // The callback gets the bare SpecialDetailDTO, which may itself be null if the
                    // body's data is null. The view path gets it wrapped in an ApiResponse.
                    callback?.invoke(response.body().data) ?: view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 查询特批改后使用详情(Observable)
     */
    fun selectApproveUpdateDetailFlow(id: Int?): Observable<SpecialDetailDTO> {
        // Returns an Observable typed by SpecialDetailDTO, the value type of
        // selectApproveUpdateDetail's callback, rather than an ApiResponse as the other Flow
        // methods do.
        return toObservable(this::selectApproveUpdateDetail, id)
    }

    /**
     * 查询成品信息
     */
    fun selectErpProdShipmenDetail(id: Int?, callback: ValueCallback2<ApiResponse<*>>?) {
        val json = JSONObject()
        json.put("id", id)
        // The reply is a list of ShipmentDetailDTO for the single id sent.
        OkGo.post<BaseResp<MutableList<ShipmentDetailDTO>>>(HttpConstants.BASE_URL + "erpApprove/selectErpProdShipmenDetail")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<MutableList<ShipmentDetailDTO>>>() {
                override fun onError(response: Response<BaseResp<MutableList<ShipmentDetailDTO>>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("shipment-detail-fail")
                    callback?.invoke(apiResponse) ?: view?.onError(apiResponse)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<MutableList<ShipmentDetailDTO>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("shipment-detail-success")
                    // A null data becomes an empty list, so receivers can iterate the result
                    // without a null check.
                    apiResponse.data = response.body().data ?: arrayListOf<Any>()
                    callback?.invoke(apiResponse) ?: view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 查询成品信息(Observable)
     */
    fun selectErpProdShipmenDetailFlow(id: Int?): Observable<ApiResponse<*>> {
        // Adapts selectErpProdShipmenDetail through toObservable. The Observable carries
        // ApiResponse<*>, matching that method's callback type.
        return toObservable(this::selectErpProdShipmenDetail, id)
    }

    /**
     * 查询历史审批详情
     */
    fun loadHistoryApproveDetail(id: Int?) {
        view?.showLoading()
        val json = JSONObject()
        json.put("id", id)
        // Unlike selectErpProdShipmenDetail, this endpoint is typed to return one
        // ShipmentDetailDTO rather than a list.
        OkGo.post<BaseResp<ShipmentDetailDTO>>(HttpConstants.BASE_URL + "erpApprove/selectHistoryApproveDetail")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<ShipmentDetailDTO>>() {
                override fun onError(response: Response<BaseResp<ShipmentDetailDTO>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("history-detail-fail")
                    view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<ShipmentDetailDTO>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("history-detail-success")
                    apiResponse.data = response.body().data
                    // The detail is forwarded as is, with no fallback, so data may be null if the
                    // body carries none.
                    view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 查询成品客户信息
     */
    fun selectProdShipOrderInfo(orderId: Int?, callback: ValueCallback2<ApiResponse<*>>?) {
        val json = JSONObject()
        // Sends only orderId, and the key is dropped when orderId is null.
        json.put("orderId", orderId)
        OkGo.post<BaseResp<ApproveCustomerInfo>>(HttpConstants.BASE_URL + "erpApprove/selectProdShipOrderInfo")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<ApproveCustomerInfo>>() {
                override fun onError(response: Response<BaseResp<ApproveCustomerInfo>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("approve-customer-info-fail")
                    // As in the other callback methods, the failure goes to the view only when
                    // callback is null.
                    callback?.invoke(apiResponse) ?: view?.onError(apiResponse)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<ApproveCustomerInfo>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("approve-customer-info-success")
                    // The ApproveCustomerInfo is forwarded as is under
                    // approve-customer-info-success.
                    apiResponse.data = response.body().data
                    callback?.invoke(apiResponse) ?: view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 查询成品客户信息(Observable)
     */
    fun selectProdShipOrderInfoFlow(orderId: Int?): Observable<ApiResponse<*>> {
        // Adapts selectProdShipOrderInfo through toObservable, keyed by orderId.
        return toObservable(this::selectProdShipOrderInfo, orderId)
    }


    /**
     * 查询成品审批流程
     */
    fun selectProdShipmentApproveProcessById(
        param: QueryProcessParam?,
        callback: ValueCallback2<ApiResponse<*>>? = null
    ) {
        // param is serialized whole, and callback defaults to null, so a plain call reports to the
        // view.
        OkGo.post<BaseResp<ApproveProcessDTO>>(HttpConstants.BASE_URL + "erpApprove/selectProdShipmentApproveProcessById")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<ApproveProcessDTO>>() {
                override fun onError(res: Response<BaseResp<ApproveProcessDTO>>) {
                    super.onError(res)
                    val apiResponse = ApiResponse("approve-process-fail")
                    callback?.invoke(apiResponse) ?: view?.onError(apiResponse)
                }

                // This method never calls showLoading, yet onFinish still calls hideLoading. A
                // loading indicator raised by another call is therefore cleared when this request
                // ends.
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<ApproveProcessDTO>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("approve-process-success")
                    apiResponse.data = response.body().data
                    // The callback and the view receive the same ApiResponse holding the
                    // ApproveProcessDTO.
                    callback?.invoke(apiResponse) ?: view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 查询成品审批流程(Observable)
     */
    fun selectProdShipmentApproveProcessByIdFlow(param: QueryProcessParam?): Observable<ApiResponse<*>> {
        // Adapts selectProdShipmentApproveProcessById through toObservable. Because a callback is
        // supplied, this call does not fall back to the view.
        return toObservable(this::selectProdShipmentApproveProcessById, param)
    }

    /**
     * 重新生产
     *
     */
    fun startProductAgain(id: Int?) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "erpApprove/onceAgainApproveProd")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("id", id)
            })
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("start-product-again-fail")
                    view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("start-product-again-success")
                    apiResponse.data = response.body().data
                    // The server's Boolean is forwarded as is under start-product-again-success.
                    view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 按物品查询级别库存
     */
    fun loadRankStockByItem(param: ProductStockParam) {
        // The reply is typed as a map from string keys to nullable Int values. No loading
        // indicator is shown or hidden.
        OkGo.post<BaseResp<HashMap<String, Int?>>>(HttpConstants.BASE_URL + "rankMachineInformation/selectRankStockByItemId")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<HashMap<String, Int?>>>() {

                override fun onError(res: Response<BaseResp<HashMap<String, Int?>>>) {
                    super.onError(res)
                    val apiResponse = ApiResponse("product-stock-fail")
                    view?.onError(apiResponse)
                }

                override fun onBusinessSuccess(
                    response:
                    Response<BaseResp<HashMap<String, Int?>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("product-stock-success")
                    // A null data becomes an empty LinkedHashMap, which still satisfies the
                    // declared HashMap type, so a success always carries a map.
                    apiResponse.data = response.body().data ?: LinkedHashMap<String, Int?>()
                    view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 级别库存动态查询(分页)
     */
    fun loadRankStockPage(param: ProductStockParam) {
        // No showLoading is called, but onFinish below still calls hideLoading when the request
        // ends.
        OkGo.post<BaseResp<CommonPagination<StockListDTO>>>(HttpConstants.BASE_URL + "rankMachineInformation/selectRankStockPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<StockListDTO>>>() {

                override fun onError(
                    response: Response<BaseResp<CommonPagination<StockListDTO>>>
                ) {
                    super.onError(response)
                    // The codes pick-dynamic-list-fail and pick-dynamic-list-success are shared
                    // with searchItemPage. A view using both calls cannot tell which one produced
                    // a result from the code alone.
                    view?.onError(ApiResponse("pick-dynamic-list-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<StockListDTO>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("pick-dynamic-list-success")
                    // Uses the same empty-list and total-0 fallbacks as the other paged methods.
                    apiResponse.data = response.body().data?.list ?: arrayListOf<Any>()
                    apiResponse.total = response.body().data?.total?.toInt() ?: 0
                    view?.onSuccess(apiResponse)
                }
            })
    }


    /**
     * 关键字组合查询接口
     */
    fun searchItemPage(param: CommonPageParam) {
        // param is serialized as the paging request, and the reply is a CommonPagination of
        // MachineKeyWordDTO.
        OkGo.post<BaseResp<CommonPagination<MachineKeyWordDTO>>>(HttpConstants.BASE_URL + "erpDic/selectSearchItemByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<MachineKeyWordDTO>>>() {
                override fun onError(
                    response: Response<BaseResp<CommonPagination<MachineKeyWordDTO>>>
                ) {
                    super.onError(response)
                    val apiResponse = ApiResponse("pick-dynamic-list-fail")
                    view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<MachineKeyWordDTO>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("pick-dynamic-list-success")
                    // A null data gives an empty list and total 0, so an empty search reports []
                    // with total 0.
                    apiResponse.data = response.body().data?.list ?: arrayListOf<Any>()
                    apiResponse.total = response.body().data?.total?.toInt() ?: 0
                    view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * 拆分审批接口
     */
    fun splitApproveProd(param: SplitApproveParam) {
        // Shows the loading indicator, which onFinish hides after either outcome.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "erpApprove/splitApprovedProd")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("split-approve-fail")
                    // Only the split-approve-fail code reaches the view; the error response is not
                    // forwarded.
                    view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("split-approve-success")
                    // The server's Boolean is forwarded as is under split-approve-success.
                    apiResponse.data = response.body().data
                    view?.onSuccess(apiResponse)
                }
            })
    }
}
