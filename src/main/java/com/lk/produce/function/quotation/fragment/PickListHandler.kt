package com.lk.produce.function.quotation.fragment

import com.lk.produce.function.quotation.presenter.QuotationPresenter
import mvp.ApiResponse

class PickListHandler(private val fragment: ProductFragment) : (ApiResponse<*>) -> Unit {
    override fun invoke(o: ApiResponse<*>) {
        if (o.action == "pick-list-success") {
            fragment.onSuccess(o)
            // After the pick list is applied, products load for the selected group. Nothing loads
            // when no group is selected.
            fragment.selectedGroup?.let { idDTO ->
                (fragment.presenter as QuotationPresenter).loadProductOptions(idDTO.id)
            }
        }
    }
}
