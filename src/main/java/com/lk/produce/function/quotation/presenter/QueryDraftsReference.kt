/*
 * Wraps QuotationPresenter.queryDrafts as a one-argument function object bound to the given
 * presenter. Each invoke forwards its ValueCallback2 to that presenter, so the call can be handed
 * around as a plain Function1.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import app.common2.ValueCallback2
import kotlin.jvm.internal.FunctionReferenceImpl

class QueryDraftsReference(
    presenter: Any?
) : FunctionReferenceImpl(
    1,
    presenter,
    QuotationPresenter::class.java,
    "queryDrafts",
    "queryDrafts(Lcom/example/commonsdk/Function;)V",
    0
),
    Function1<ValueCallback2<ApiResponse<*>>, Unit> {
    override operator fun invoke(function: ValueCallback2<ApiResponse<*>>) {
        this.queryDrafts2(function)
    }

    fun queryDrafts2(function: ValueCallback2<ApiResponse<*>>) {
        (receiver as QuotationPresenter).queryDrafts(function)
    }
}
