/*
 * Exposes QuotationPresenter.editDiscount as a two-argument function object; invoke and
 * callEditDiscount pass the DiscountParam and the optional Boolean callback straight through.
 */
package com.lk.produce.function.quotation.presenter

import com.lk.produce.function.quotation.entity.DiscountParam
import app.common2.ValueCallback2

internal class EditDiscountReference(private val presenter: QuotationPresenter) :
    Function2<DiscountParam?, ValueCallback2<Boolean>?, Unit> {
    fun callEditDiscount(param: DiscountParam?, function: ValueCallback2<Boolean>?) {
        presenter.editDiscount(param, function)
    }

    override fun invoke(p1: DiscountParam?, p2: ValueCallback2<Boolean>?) {
        callEditDiscount(p1, p2)
    }

}
