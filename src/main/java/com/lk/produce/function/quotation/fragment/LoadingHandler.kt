/*
 * Shows the fragment's loading indicator when a subscription starts; the Disposable passed in is
 * not used.
 */
package com.lk.produce.function.quotation.fragment

import io.reactivex.disposables.Disposable

class LoadingHandler(private val fragment: ProductFragment) : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) {
        fragment.showLoading()
    }
}
