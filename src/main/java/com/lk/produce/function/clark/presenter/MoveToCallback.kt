/*
 * Handles the reply to a move request. An integer id in the content starts requestResult polling
 * at attempt 1, carrying the same request data. An error hides the loading indicator, and a null
 * content starts no polling.
 */
package com.lk.produce.function.clark.presenter

import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.clark.entity.BaseClark
import com.lzy.okgo.model.Response

class MoveToCallback constructor(private val presenter: ClarkPresenter,
                                 private val requestData: String) :
	BusCallback<BaseClark<Int>>() {
	override fun onBusinessSuccess(response: Response<BaseClark<Int>>, fromCache: Boolean) {
		super.onBusinessSuccess(response, fromCache)

		response.body().content?.let {
			presenter.requestResult(it, requestData, 1)
		}
	}

	override fun onError(response: Response<BaseClark<Int>>) {
		super.onError(response)
		// Polling never begins on error, so the loading indicator is cleared here instead of by
		// requestResult.
		presenter.view?.hideLoading()
	}

	override fun onFinish() {
		super.onFinish()
	}
}
