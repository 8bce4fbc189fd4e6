/*
 * Wraps QuotationPresenter.settle as a two-argument function object bound to the given presenter.
 * Each invoke forwards the SettleCartParam and the Boolean callback to that presenter, so settling
 * can be passed around as a plain Function2.
 */
package com.lk.produce.function.quotation.presenter

import app.common2.ValueCallback2
import com.lk.produce.function.quotation.entity.SettleCartParam
import kotlin.jvm.internal.FunctionReferenceImpl

class SettleReference(
    presenter: Any?
) : FunctionReferenceImpl(
    2,
    presenter,
    QuotationPresenter::class.java,
    "settle",
    "settle(Lcom/lk/produce/function/quotation/entity/SettleCartParam;Lcom/example/commonsdk/Function;)V",
    0
),
    Function2<SettleCartParam, ValueCallback2<Boolean>, Unit> {
    override operator fun invoke(p1: SettleCartParam, p2: ValueCallback2<Boolean>) {
        this.settle2(p1, p2)
    }

    fun settle2(param: SettleCartParam, function: ValueCallback2<Boolean>) {
        (receiver as QuotationPresenter).settle(param, function)
    }
}
