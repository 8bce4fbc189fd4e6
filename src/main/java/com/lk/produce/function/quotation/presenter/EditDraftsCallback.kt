/*
 * Delivers a draft-edit result as an ApiResponse tagged edit-drafts-success or edit-drafts-fail.
 * The response goes to the caller's ValueCallback2 when one is present, and otherwise to the
 * presenter's view.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.quotation.entity.DraftsDTO
import app.common2.ValueCallback2
import com.lzy.okgo.model.Response

/**
 * 编辑草稿回调
 */
class EditDraftsCallback(
    private val function: ValueCallback2<ApiResponse<*>>?,
    private val presenter: QuotationPresenter
) : BusCallback<BaseResp<DraftsDTO>>() {
    override fun onBusinessSuccess(response: Response<BaseResp<DraftsDTO>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val apiResponse = ApiResponse("edit-drafts-success")
        // A null DraftsDTO in the reply becomes an empty DraftsDTO(), so success always carries a
        // non-null draft object.
        apiResponse.data = response.body().data ?: DraftsDTO()
        function?.let {
            it(apiResponse)
        } ?: kotlin.run {
            presenter.view?.onSuccess(apiResponse)
        }
    }

    override fun onError(response: Response<BaseResp<DraftsDTO>>?) {
        super.onError(response)
        val apiResponse = ApiResponse("edit-drafts-fail")
        function?.let {
            it(apiResponse)
        } ?: kotlin.run {
            presenter.view?.onError(apiResponse)
        }
    }
}
