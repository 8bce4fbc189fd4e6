/*
 * Handles the server reply to adding a custom script. On business success it reports
 * "add_script_success" to the presenter's view, then reloads the quick-question list for the
 * param's recipient. Errors and finish do nothing beyond BusCallback.
 */
package com.lk.produce.function.clark.presenter

import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.clark.entity.AddScriptParam
import com.lk.produce.function.clark.entity.BaseClark
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import app.net.RefreshType

class AddCustomScriptCallback constructor(private val presenter: ClarkPresenter,
                                          private val param: AddScriptParam) :
	BusCallback<BaseClark<Any>>() {
	override fun onBusinessSuccess(response: Response<BaseClark<Any>>, fromCache: Boolean) {
		super.onBusinessSuccess(response, fromCache)
		val apiRes = ApiResponse("add_script_success")
		presenter.view?.onSuccess(apiRes)
		// REFRESH makes requestCommands drop its cached reply, so the reloaded list comes from the
		// server and includes the new script; 1 is passed through as arg1 of the result.
		presenter.requestCommands(RefreshType.REFRESH, 1, param.recipient)
	}

	override fun onError(response: Response<BaseClark<Any>>) {
		super.onError(response)
	}

	override fun onFinish() {
		super.onFinish()
	}
}
