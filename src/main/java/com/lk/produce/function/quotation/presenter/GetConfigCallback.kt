/*
 * Turns the reply to a config request into a QuotationConfig and passes it to an optional
 * callback. On success, the json string in the body's data is parsed with JsonUtils and set as the
 * data of a new ApiResponse. On a transport error, or if parsing throws, the callback gets an
 * ApiResponse with no data set. The base handler always runs before either path.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import app.common2.ValueCallback2
import app.common2.JsonUtils
import com.lzy.okgo.model.Response
import com.lk.produce.bean.CommonConfigDTO
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.quotation.entity.QuotationConfig

class GetConfigCallback(
    private val function: ValueCallback2<ApiResponse<*>>?
) : BusCallback<BaseResp<CommonConfigDTO>>() {

    override fun onError(response: Response<BaseResp<CommonConfigDTO>>?) {
        super.onError(response)
        function?.invoke(ApiResponse())
    }

    override fun onSuccess(response: Response<BaseResp<CommonConfigDTO>>?) {
        super.onSuccess(response)
        // If parsing throws, the stack trace is printed and function gets an empty ApiResponse.
        try {
            val config = JsonUtils.fromJson(
                response?.body()?.data?.json,
                QuotationConfig::class.java
            )
            val apiResponse = ApiResponse().apply {
                data = config
            }
            function?.invoke(apiResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            function?.invoke(ApiResponse())
        }
    }

}
