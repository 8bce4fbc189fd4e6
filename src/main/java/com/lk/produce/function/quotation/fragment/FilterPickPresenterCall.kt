package com.lk.produce.function.quotation.fragment

import com.lk.produce.function.quotation.entity.FilterParam
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import response.ApiResponse
import nc.e_2
import nc.h_2

class FilterPickPresenterCall(private val fragment: ProductFragment) : (Boolean) -> h_2<out ApiResponse> {
    override fun invoke(it: Boolean): h_2<out ApiResponse> {
        // A machine-group query is made only when true, using the chosen tonnage id, which is null
        // if none is chosen.
        if (it) {
            return (fragment.presenter as QuotationPresenter).observeMachineGroups(
                FilterParam(
                    3,
                    fragment.tonnageFilter?.id,
                    null, null, null, true
                )
            )
        } else {
            return e_2.o()
        }
    }
}
