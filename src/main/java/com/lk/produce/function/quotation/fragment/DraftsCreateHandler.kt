/*
 * Handles a presenter response. On the create-drafts success action, it puts the fragment's
 * current tonnage price list on the draft, shows the draft, and marks the response as handled.
 */
package com.lk.produce.function.quotation.fragment

import com.lk.produce.function.quotation.entity.DraftsDTO
import mvp.ApiResponse

class DraftsCreateHandler(private val fragment: ProductFragment) : (ApiResponse<*>) -> Boolean {
    override fun invoke(response: ApiResponse<*>): Boolean {
        if (response.action == "create-drafts-success") {
            val data = response.data as DraftsDTO
            data.machineAmount = fragment.tonnageFilter?.priceList
            fragment.applyDraftToView(data)
            return true
        } else {
            return false
        }
    }
}
