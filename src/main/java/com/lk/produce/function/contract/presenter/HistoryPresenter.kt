/*
 * Posts an order id as JSON to two ERP history endpoints, one for the order detail and one for its
 * history record. Each outcome becomes an ApiResponse whose type names the request and whether it
 * failed or succeeded. Each select method delivers that response to the given callback, or to the
 * bound view's onSuccess when the callback is null, so failures also reach the view through
 * onSuccess. The observe methods pass the matching select method, as a reference, to toObservable
 * together with the order id.
 */
package com.lk.produce.function.contract.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.contract.entity.HistoryRecordDTO
import com.lk.produce.function.contract.entity.OrderItemDTO
import app.common2.ValueCallback2
import app.common2.toObservable
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import org.json.JSONObject
import com.lzy.okgo.OkGo

class HistoryPresenter : BasePresenter() {
    fun selectErpOrderByOrderId(orderId: Int?, callback: ValueCallback2<ApiResponse<*>>?) {
        val params = JSONObject()
        // With org.json, putting a null value removes the key, so a null orderId posts an empty
        // object, {}.
        params.put("orderId", orderId)
        OkGo.post<BaseResp<OrderItemDTO>>(HttpConstants.BASE_URL + "erp/selectHistorycalsDetail").tag(tag).upJson(params)
            .execute(object : BusCallback<BaseResp<OrderItemDTO>>() {
                override fun onError(response: Response<BaseResp<OrderItemDTO>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("detail-info-fail")
                    // A non-null callback takes precedence, and the view is not notified in that
                    // case.
                    if (callback == null) view?.onSuccess(apiResponse) else callback.invoke(apiResponse)
                }

                override fun onBusinessSuccess(response: Response<BaseResp<OrderItemDTO>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("detail-info-success")
                    // The server's data is passed on as it is, possibly null, with no check beyond
                    // the one BusCallback makes before calling onBusinessSuccess.
                    apiResponse.data = response.body().data
                    if (callback == null) view?.onSuccess(apiResponse) else callback.invoke(apiResponse)
                }
            })
    }

    fun observeErpOrderByOrderId(orderId: Int?) = toObservable(this::selectErpOrderByOrderId, orderId)

    /**
     * Same flow as selectErpOrderByOrderId, but parses a HistoryRecordDTO and uses the record-info
     * response types.
     */
    fun selectHistorycalsDetailRecord(orderId: Int?, callback: ValueCallback2<ApiResponse<*>>?) {
        val params = JSONObject()
        params.put("orderId", orderId)
        OkGo.post<BaseResp<HistoryRecordDTO>>(HttpConstants.BASE_URL + "erp/selectHistorycalsDetailRecord").tag(tag).upJson(params)
            .execute(object : BusCallback<BaseResp<HistoryRecordDTO>>() {
                override fun onError(response: Response<BaseResp<HistoryRecordDTO>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("record-info-fail")
                    if (callback == null) view?.onSuccess(apiResponse) else callback.invoke(apiResponse)
                }

                override fun onBusinessSuccess(response: Response<BaseResp<HistoryRecordDTO>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("record-info-success")
                    apiResponse.data = response.body().data
                    if (callback == null) view?.onSuccess(apiResponse) else callback.invoke(apiResponse)
                }
            })
    }

    fun observeHistorycalsDetailRecord(orderId: Int?) = toObservable(this::selectHistorycalsDetailRecord, orderId)
}
