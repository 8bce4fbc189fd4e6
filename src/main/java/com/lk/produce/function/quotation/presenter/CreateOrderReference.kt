/*
 * Exposes QuotationPresenter.createOrder as a two-argument function object taking an
 * AddToCartParam and an optional result callback; invoke and callCreateOrder both forward to it
 * unchanged.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import com.lk.produce.function.quotation.entity.AddToCartParam
import app.common2.ValueCallback2

internal class CreateOrderReference(private val presenter: QuotationPresenter) :
    Function2<AddToCartParam?, ValueCallback2<ApiResponse<*>>?, Unit> {
    fun callCreateOrder(param: AddToCartParam?, function: ValueCallback2<ApiResponse<*>>?) {
        presenter.createOrder(param, function)
    }

    override fun invoke(p1: AddToCartParam?, p2: ValueCallback2<ApiResponse<*>>?) {
        callCreateOrder(p1, p2)
    }

}
