/*
 * Turns a has-tonnage flag into the source for the next request. With a tonnage, it asks the
 * presenter for machine groups filtered by the fragment's tonnage id.
 */
package com.lk.produce.function.quotation.fragment

import com.lk.produce.function.quotation.entity.FilterParam
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import mvp.ApiResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource

class FilterPickPresenterCall(private val fragment: ProductFragment) : (Boolean) -> ObservableSource<out ApiResponse<*>> {
    override fun invoke(hasTonnage: Boolean): ObservableSource<out ApiResponse<*>> {
        if (hasTonnage) {
            return (fragment.presenter as QuotationPresenter).observeMachineGroups(
                FilterParam(
                    3,
                    fragment.tonnageFilter?.id,
                    null, null, null, true
                )
            )
        } else {
            // An empty source completes at once, so any chain that switches into it gets no
            // further response.
            return Observable.empty()
        }
    }
}
