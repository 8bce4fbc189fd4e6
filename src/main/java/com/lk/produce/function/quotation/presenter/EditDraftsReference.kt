/*
 * Exposes QuotationPresenter.editDrafts as a two-argument function object; invoke and
 * callEditDrafts forward the draft and the optional callback unchanged, nulls included.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import com.lk.produce.function.quotation.entity.DraftsDTO
import app.common2.ValueCallback2

internal class EditDraftsReference(private val presenter: QuotationPresenter) :
    Function2<DraftsDTO?, ValueCallback2<ApiResponse<*>>?, Unit> {
    fun callEditDrafts(dto: DraftsDTO?, function: ValueCallback2<ApiResponse<*>>?) {
        presenter.editDrafts(dto, function)
    }

    override fun invoke(p1: DraftsDTO?, p2: ValueCallback2<ApiResponse<*>>?) {
        callEditDrafts(p1, p2)
    }
}
