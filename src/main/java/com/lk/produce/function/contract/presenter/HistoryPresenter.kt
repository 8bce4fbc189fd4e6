package com.lk.produce.function.contract.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.contract.entity.HistoryRecordDTO
import com.lk.produce.function.contract.entity.OrderItemDTO
import common.Function
import common.toObservable
import la.d_2
import mvp.ApiResponse
import org.json.JSONObject
import z9.a_2

/**
 * Each request reports exactly one ApiResponse, to the callback when one is given, otherwise to
 * view.onSuccess, failures included.
 */
class HistoryPresenter : BasePresenter() {
    fun selectErpOrderByOrderId(orderId: Int?, callback: Function<ApiResponse>?) {
        val params = JSONObject()
        // org.json drops the key when the value is null, so a null orderId sends no orderId field.
        params.put("orderId", orderId)
        a_2.m(HttpConstants.BASE_URL + "erp/selectHistorycalsDetail").B(tag).F(params)
            .i(object : BusCallback<BaseResp<OrderItemDTO>>() {
                override fun onError(response: d_2<BaseResp<OrderItemDTO>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("detail-info-fail")
                    // Failure also goes through onSuccess, so receivers must tell outcomes apart
                    // by the type string ("detail-info-fail" vs "detail-info-success").
                    if (callback == null) view?.onSuccess(apiResponse) else callback.invoke(apiResponse)
                }

                override fun onBusinessSuccess(response: d_2<BaseResp<OrderItemDTO>>, isTokenValid: Boolean) {
                    super.onBusinessSuccess(response, isTokenValid)
                    val apiResponse = ApiResponse("detail-info-success")
                    apiResponse.data = response.a().data
                    if (callback == null) view?.onSuccess(apiResponse) else callback.invoke(apiResponse)
                }
            })
    }

    fun observeErpOrderByOrderId(orderId: Int?) = toObservable<ApiResponse>(this::selectErpOrderByOrderId, orderId)

    /**
     * Same pattern as selectErpOrderByOrderId, reporting "record-info-success" with a
     * HistoryRecordDTO or "record-info-fail".
     */
    fun selectHistorycalsDetailRecord(orderId: Int?, callback: Function<ApiResponse>?) {
        val params = JSONObject()
        params.put("orderId", orderId)
        a_2.m(HttpConstants.BASE_URL + "erp/selectHistorycalsDetailRecord").B(tag).F(params)
            .i(object : BusCallback<BaseResp<HistoryRecordDTO>>() {
                override fun onError(response: d_2<BaseResp<HistoryRecordDTO>>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("record-info-fail")
                    if (callback == null) view?.onSuccess(apiResponse) else callback.invoke(apiResponse)
                }

                override fun onBusinessSuccess(response: d_2<BaseResp<HistoryRecordDTO>>, isTokenValid: Boolean) {
                    super.onBusinessSuccess(response, isTokenValid)
                    val apiResponse = ApiResponse("record-info-success")
                    apiResponse.data = response.a().data
                    if (callback == null) view?.onSuccess(apiResponse) else callback.invoke(apiResponse)
                }
            })
    }

    fun observeHistorycalsDetailRecord(orderId: Int?) = toObservable<ApiResponse>(this::selectHistorycalsDetailRecord, orderId)
}
