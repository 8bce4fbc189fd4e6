/*
 * Exposes QuotationPresenter.editSurround as a two-argument function object; invoke and
 * callEditSurround pass the SurroundParam and the optional Boolean callback straight through.
 */
package com.lk.produce.function.quotation.presenter

import com.lk.produce.function.quotation.entity.SurroundParam
import app.common2.ValueCallback2

internal class EditSurroundReference(private val presenter: QuotationPresenter) :
    Function2<SurroundParam?, ValueCallback2<Boolean>?, Unit> {
    fun callEditSurround(param: SurroundParam?, function: ValueCallback2<Boolean>?) {
        presenter.editSurround(param, function)
    }

    override fun invoke(p1: SurroundParam?, p2: ValueCallback2<Boolean>?) {
        callEditSurround(p1, p2)
    }
}
