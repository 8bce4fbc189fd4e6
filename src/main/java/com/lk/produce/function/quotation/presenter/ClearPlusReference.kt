/*
 * Wraps QuotationPresenter.clearPlus as a one-argument function object, so callers can hold and
 * invoke it like a lambda with an optional result callback.
 */
package com.lk.produce.function.quotation.presenter

import app.common2.ValueCallback2

internal class ClearPlusReference(private val presenter: QuotationPresenter) :
    Function1<ValueCallback2<Boolean>?, Unit> {
    fun callClearPlus(function: ValueCallback2<Boolean>?) {
        presenter.clearPlus(function)
    }

    override operator fun invoke(p1: ValueCallback2<Boolean>?) {
        callClearPlus(p1)
    }
}
