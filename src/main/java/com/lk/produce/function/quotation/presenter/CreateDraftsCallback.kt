/*
 * Delivers a draft-creation result as an ApiResponse tagged create-drafts-success or
 * create-drafts-fail. It hands the response to the caller's ValueCallback2 when one is given, and
 * to the presenter's view otherwise.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.quotation.entity.DraftsDTO
import app.common2.ValueCallback2
import com.lzy.okgo.model.Response

/**
 * 创建草稿回调
 */
class CreateDraftsCallback(
    private val function: ValueCallback2<ApiResponse<*>>?,
    private val presenter: QuotationPresenter
) : BusCallback<BaseResp<DraftsDTO>>() {
    override fun onBusinessSuccess(response: Response<BaseResp<DraftsDTO>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("create-drafts-success")
        // A missing DraftsDTO in the reply body is replaced by an empty DraftsDTO(), so success
        // never carries null data.
        apiResponse.data = response.body().data ?: DraftsDTO()
        function?.let {
            it(apiResponse)
        } ?: kotlin.run {
            presenter.view?.onSuccess(apiResponse)
        }
    }

    override fun onError(response: Response<BaseResp<DraftsDTO>>?) {
        super.onError(response)
        val apiResponse = ApiResponse("create-drafts-fail")
        function?.let {
            it(apiResponse)
        } ?: kotlin.run {
            presenter.view?.onError(apiResponse)
        }
    }
}
