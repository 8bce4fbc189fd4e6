/*
 * Handles the reply to a custom-script content query. It passes the returned content to the
 * presenter's view as "query_script_content_success". A null view gets nothing through the safe
 * call, and failures add nothing beyond BusCallback.
 */
package com.lk.produce.function.clark.presenter

import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.clark.entity.BaseClark
import com.lzy.okgo.model.Response
import mvp.ApiResponse

class RequestCustomScriptContentCallback constructor(private val presenter: ClarkPresenter) :
	BusCallback<BaseClark<String>>() {
	override fun onBusinessSuccess(response: Response<BaseClark<String>>, fromCache: Boolean) {
		super.onBusinessSuccess(response, fromCache)
		val apiRes = ApiResponse("query_script_content_success")
		apiRes.data = response.body().content
		presenter.view?.onSuccess(apiRes)
	}

	override fun onError(response: Response<BaseClark<String>>) {
		super.onError(response)
	}

	override fun onFinish() {
		super.onFinish()
	}
}
