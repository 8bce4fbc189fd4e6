/*
 * On the pick-list success action, it gives the response to the fragment and then, if a group is
 * selected, asks for that group's product options.
 */
package com.lk.produce.function.quotation.fragment

import com.lk.produce.function.quotation.presenter.QuotationPresenter
import mvp.ApiResponse

class PickListHandler(private val fragment: ProductFragment) : (ApiResponse<*>) -> Unit {
    override fun invoke(response: ApiResponse<*>) {
        if (response.action == "pick-list-success") {
            fragment.onSuccess(response)
            fragment.selectedGroup?.let { group ->
                (fragment.presenter as QuotationPresenter).loadProductOptions(group.id)
            }
        }
    }
}
