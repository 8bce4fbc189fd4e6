/*
 * Delivers the settle result, a Boolean, either to an optional callback or to the presenter's view
 * as a "settle-success" or "settle-fail" ApiResponse. This class does not override onFinish, so it
 * does not hide the loading indicator.
 */
package com.lk.produce.function.quotation.presenter

import app.common2.ValueCallback2
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import mvp.ApiResponse
import com.lzy.okgo.model.Response

class SettleCallback(
    private val function: ValueCallback2<Boolean>?, private val presenter: QuotationPresenter
) : BusCallback<BaseResp<Boolean>>() {

    override fun onError(response: Response<BaseResp<Boolean>>) {
        super.onError(response)
        if (function != null) {
            function.invoke(false)
        } else {
            presenter.view?.onError(ApiResponse("settle-fail"))
        }
    }

    override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        if (function != null) {
            function.invoke(response.body().data)
        } else {
            val data = ApiResponse("settle-success")
            // On the view path, a null data field counts as success (true). The callback path
            // instead passes data through unchanged.
            data.data = response.body().data ?: true
            presenter.view?.onSuccess(data)
        }
    }
}
