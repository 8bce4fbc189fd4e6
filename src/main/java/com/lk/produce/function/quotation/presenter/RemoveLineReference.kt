/*
 * Wraps QuotationPresenter.removeLine as a two-argument function object bound to the given
 * presenter. Each invoke forwards the LineRemoveParam and the Boolean callback to that presenter.
 */
package com.lk.produce.function.quotation.presenter

import app.common2.ValueCallback2
import com.lk.produce.function.quotation.entity.LineRemoveParam
import kotlin.jvm.internal.FunctionReferenceImpl

class RemoveLineReference(
    presenter: Any?
) : FunctionReferenceImpl(
    2,
    presenter,
    QuotationPresenter::class.java,
    "removeLine",
    "removeLine(Lcom/lk/produce/function/quotation/entity/LineRemoveParam;Lcom/example/commonsdk/Function;)V",
    0
),
    Function2<LineRemoveParam, ValueCallback2<Boolean>, Unit> {
    override operator fun invoke(p1: LineRemoveParam, p2: ValueCallback2<Boolean>) {
        this.removeLine2(p1, p2)
    }

    /**
     * The first argument of invoke becomes param and the second becomes function, in that order.
     */
    fun removeLine2(param: LineRemoveParam, function: ValueCallback2<Boolean>) {
        (receiver as QuotationPresenter).removeLine(param, function)
    }
}
