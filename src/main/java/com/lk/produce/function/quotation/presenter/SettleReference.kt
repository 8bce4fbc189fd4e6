package com.lk.produce.function.quotation.presenter

import app.common2.Function
import com.lk.produce.function.quotation.entity.SettleCartParam
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Two-argument callable wrapper for QuotationPresenter.settle. The receiver must be a
 * QuotationPresenter, or the cast in settle2 throws.
 */
class SettleReference(
    obj: Any?
) : FunctionReferenceImpl(
    2,
    obj,
    QuotationPresenter::class.java,
    "settle",
    "settle(Lcom/lk/produce/function/quotation/entity/SettleCartParam;Lcom/example/commonsdk/Function;)V",
    0
),
    Function2<SettleCartParam, Function<Boolean>, Unit> {
    override operator fun invoke(p1: SettleCartParam, p2: Function<Boolean>) {
        this.settle2(p1, p2)
    }

    fun settle2(param: SettleCartParam, function: Function<Boolean>) {
        (receiver as QuotationPresenter).settle(param, function)
    }
}
