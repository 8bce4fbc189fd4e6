/*
 * Handles the reply to deleting a script. On success it reports "delete_script_success" to the
 * presenter's view, with the same AddScriptParam that was sent as data. The view learns which
 * script was removed without the server echoing it. Failures send nothing to the view.
 */
package com.lk.produce.function.clark.presenter

import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.clark.entity.AddScriptParam
import com.lk.produce.function.clark.entity.BaseClark
import com.lzy.okgo.model.Response
import mvp.ApiResponse

class RemoveScriptCallback constructor(private val param: AddScriptParam,
                                       private val presenter: ClarkPresenter) :
	BusCallback<BaseClark<Any>>() {
	override fun onBusinessSuccess(response: Response<BaseClark<Any>>, fromCache: Boolean) {
		super.onBusinessSuccess(response, fromCache)
		val apiRes = ApiResponse("delete_script_success")
		apiRes.data = param
		presenter.view?.onSuccess(apiRes)
	}

	override fun onError(response: Response<BaseClark<Any>>) {
		super.onError(response)
	}

	override fun onFinish() {
		super.onFinish()
	}
}
