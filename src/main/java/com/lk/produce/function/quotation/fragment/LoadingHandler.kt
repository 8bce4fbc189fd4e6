package com.lk.produce.function.quotation.fragment

import qc.b_2

class LoadingHandler(private val fragment: ProductFragment) : (b_2) -> Unit {
    /**
     * Any emitted value shows loading; the value itself is ignored.
     */
    override fun invoke(o: b_2) {
        fragment.showLoading()
    }
}
