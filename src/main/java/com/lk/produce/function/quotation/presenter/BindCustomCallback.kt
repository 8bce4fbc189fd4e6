/*
 * Turns a bind-customer request's outcome into view events on the presenter. Success sends
 * bind-custom-success carrying the submitted param, errors send bind-custom-fail, and onFinish
 * hides loading. Every step does nothing while presenter.view is null.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.quotation.entity.BindCustomParam
import com.lzy.okgo.model.Response

/**
 * 绑定客户回调
 */
class BindCustomCallback(val param: BindCustomParam, val presenter: QuotationPresenter) :
    BusCallback<BaseResp<Boolean>>() {
    override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("bind-custom-success")
        // The view receives the param that was sent, not the server's Boolean reply.
        apiResponse.data = param
        presenter.view?.onSuccess(apiResponse)
    }

    override fun onError(response: Response<BaseResp<Boolean>>?) {
        super.onError(response)
        val apiResponse = ApiResponse("bind-custom-fail")
        presenter.view?.onError(apiResponse)
    }

    override fun onFinish() {
        super.onFinish()
        presenter.view?.hideLoading()
    }
}
