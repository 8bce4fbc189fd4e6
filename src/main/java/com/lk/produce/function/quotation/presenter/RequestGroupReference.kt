/*
 * Wraps QuotationPresenter.requestGroup as a two-argument function object bound to the given
 * presenter. Each invoke passes the FilterParam and the ApiResponse callback to that presenter.
 * Callers can then hold the request as a plain Function2.
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import app.common2.ValueCallback2
import com.lk.produce.function.quotation.entity.FilterParam
import kotlin.jvm.internal.FunctionReferenceImpl

class RequestGroupReference(
    presenter: Any?
) : FunctionReferenceImpl(
    2,
    presenter,
    QuotationPresenter::class.java,
    "requestGroup",
    "requestGroup(Lcom/lk/produce/function/quotation/entity/FilterParam;Lcom/example/commonsdk/Function;)V",
    0
),
    Function2<FilterParam, ValueCallback2<ApiResponse<*>>, Unit> {
    override operator fun invoke(p1: FilterParam, p2: ValueCallback2<ApiResponse<*>>) {
        this.requestGroup2(p1, p2)
    }

    fun requestGroup2(param: FilterParam, function: ValueCallback2<ApiResponse<*>>) {
        (receiver as QuotationPresenter).requestGroup(param, function)
    }
}
