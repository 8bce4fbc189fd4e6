/*
 * Wraps QuotationPresenter.getConfig as a one-argument function object bound to the given
 * presenter. It can then be passed wherever a Function1 taking a ValueCallback2 of ApiResponse is
 * expected, and each invoke forwards to that presenter.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import app.common2.ValueCallback2
import kotlin.jvm.internal.FunctionReferenceImpl

class GetConfigReference(
    presenter: Any?
) : FunctionReferenceImpl(
    1,
    presenter,
    QuotationPresenter::class.java,
    "getConfig",
    "getConfig(Lcom/example/commonsdk/Function;)V",
    0
),
    Function1<ValueCallback2<ApiResponse<*>>, Unit> {
    override operator fun invoke(function: ValueCallback2<ApiResponse<*>>) {
        this.getConfig2(function)
    }

    /**
     * The bound receiver is only cast here, so a receiver of another type fails when the function
     * is called, not when it is built.
     */
    fun getConfig2(function: ValueCallback2<ApiResponse<*>>) {
        (receiver as QuotationPresenter).getConfig(function)
    }
}
