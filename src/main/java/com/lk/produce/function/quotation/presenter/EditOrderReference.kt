/*
 * Exposes QuotationPresenter.editOrder as a two-argument function object; the order to edit
 * travels as a DraftsDTO, and both entry points forward it with the optional callback unchanged.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import com.lk.produce.function.quotation.entity.DraftsDTO
import app.common2.ValueCallback2

internal class EditOrderReference(private val presenter: QuotationPresenter) :
    Function2<DraftsDTO?, ValueCallback2<ApiResponse<*>>?, Unit> {
    fun callEditOrder(dto: DraftsDTO?, function: ValueCallback2<ApiResponse<*>>?) {
        presenter.editOrder(dto, function)
    }

    override fun invoke(p1: DraftsDTO?, p2: ValueCallback2<ApiResponse<*>>?) {
        callEditOrder(p1, p2)
    }
}
