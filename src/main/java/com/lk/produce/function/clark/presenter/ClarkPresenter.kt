package com.lk.produce.function.clark.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.clark.entity.BaseClark
import com.lk.produce.function.clark.entity.ClarkCommendResp
import com.lk.produce.function.clark.entity.ClarkHistoryResp
import com.lk.produce.function.clark.entity.ClarkListParam
import com.lk.produce.function.clark.entity.ClarkUserResp
import com.lk.produce.function.clark.entity.OptParam
import com.lk.produce.function.clark.entity.SendScriptParam
import com.lk.produce.function.clark.entity.SwitchPcParam
import app.common2.AppFacade
import app.common2.ListUtils
import app.common2.UrlUtil
import app.common2.ValueCallback2
import common.toJson
import la.d_2
import mvp.ApiResponse
import mvp.BaseMvpView
import app.net.RefreshType
import org.json.JSONObject
import z9.a_2

class ClarkPresenter :
	BasePresenter<BaseMvpView<Any>>() {

	/**
	 * 获取集成的脚本列表
	 */
	fun fetchScriptList(param: ClarkListParam) {
		a_2.m("https://app.example/rpaapi/getIntegrationScriptList")
			.E(param.toJson())
			.B(tag)
			.i(object :
				BusCallback<BaseClark<List<String>>>() {

				override fun onBusinessSuccess(response: d_2<BaseClark<List<String>>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)
					val apiRes = ApiResponse<BaseClark<List<String>>>("integration-Script-success")
					// A null result becomes an empty BaseClark, so the view never gets null data
					// here.
					apiRes.data = response.a() ?: BaseClark()
					view.onSuccess(apiRes)
				}

				override fun onError(response: d_2<BaseClark<List<String>>>) {
					super.onError(response)
					val apiRes = ApiResponse<BaseClark<Int>>("integration-Script-fail")
					view.onError(apiRes)
				}

				override fun onFinish() {
					super.onFinish()
				}
			})
	}

	/**
	 * 获取历史消息
	 */
	fun loadHistory(param: SwitchPcParam, loading: Boolean = true) {
		// The loading view is hidden in onFinish whether or not it was shown here.
		if (loading) {
			view?.showLoading()
		}
		val request = param.toJson()
		a_2.m("https://app.example/rpaapi/getHistoryMeseeage")
			.B(tag)
			.E(request)
			.i(object : BusCallback<BaseClark<ClarkHistoryResp>>() {

				override fun onBusinessSuccess(response: d_2<BaseClark<ClarkHistoryResp>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)
					val apiRes = ApiResponse<BaseClark<ClarkHistoryResp>>("clark_history_success")
					apiRes.data = response.a().content
					// The request JSON goes back as extra, so the view can match the history to
					// the request that asked for it.
					apiRes.extra = request
					view?.onSuccess(apiRes)
				}

				override fun onError(response: d_2<BaseClark<ClarkHistoryResp>>) {
					super.onError(response)
					val apiRes = ApiResponse<BaseClark<Int>>("clark_history_fail")
					view?.onError(apiRes)
				}

				override fun onFinish() {
					super.onFinish()
					view?.hideLoading()
				}
			})
	}

	/**
	 * 获取云机截图
	 */
	fun requestComputerImage(computer_id: String, callback: ValueCallback2<String?>?) {
		val json = JSONObject()
		json.put("computer_id", computer_id)
		a_2.m("https://app.example/rpaapi/getComputerImage")
			.B(tag)
			.F(json)
			.i(object : BusCallback<BaseClark<String>>() {

				override fun onBusinessSuccess(response: d_2<BaseClark<String>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)
					// A null value means the request failed, but a success can also pass null
					// content.
					callback?.invoke(response.a().content)
				}

				override fun onError(response: d_2<BaseClark<String>>) {
					super.onError(response)
					callback?.invoke(null)
				}
			})
	}

	/**
	 * 获取快捷提问列表
	 */
	fun requestCommands(requestModel: RefreshType, type: Int, key: String?) {
		val regex = OptParam(LoginHelper.getUserName(), key)
		a_2.m("https://app.example/rpaapi/getCommands")
			.B(tag)
			.c(ba.b_2.FIRST_CACHE_THEN_REQUEST)
			.b("${UrlUtil.buildUrl("rpaapi/getCommands")}_${key ?: ""}")
			.E(regex.toJson())
			.i(object : BusCallback<BaseClark<List<ClarkCommendResp>>>() {

				override fun onBusinessSuccess(response: d_2<BaseClark<List<ClarkCommendResp>>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)

					// On REFRESH the cached copy is dropped and only the network result is shown.
					// Other modes show the cached list first and then the fresh one.
					if (requestModel == RefreshType.REFRESH && fromCache) {
						// 刷新时不使用缓存结果
					} else {
						val apiRes =
							ApiResponse<BaseClark<List<ClarkCommendResp>>>("clark_commend_success")
						// Null content becomes an empty list.
						apiRes.data = response.a().content ?: mutableListOf()
						apiRes.type = type
						view?.onSuccess(apiRes)
					}
				}

				override fun onError(response: d_2<BaseClark<List<ClarkCommendResp>>>) {
					super.onError(response)
				}

				override fun onFinish() {
					super.onFinish()
				}
			})
	}

	/**
	 * 请求结果坐标
	 */
	fun requestResult(content: Int, requestData: String, count: Int) {
		// Loading is hidden only on the final paths and not in onFinish, so it stays visible while
		// polling repeats.
		a_2.b("https://app.example/rpaapi/resultCoordinate/${content}")
			.B(tag)
			.i(object : BusCallback<BaseClark<List<Int>>>() {

				override fun onBusinessSuccess(response: d_2<BaseClark<List<Int>>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)

					//循环请求结果信息
					if (ListUtils.isEmpty(response.a().content)) {
						// Each empty reply retries at once with count + 1. Starting from 1, this
						// makes at most five requests, then a timeout message is shown.
						if (count < 5) {
							requestResult(content, requestData, count + 1)
						} else {
							AppFacade.showCenteredMessage(null, "请求超时")
							view?.hideLoading()
						}
					} else {
						val apiRes = ApiResponse<BaseClark<List<Int>>>("move_to_result")
						apiRes.data = response.a().content
						apiRes.extra = requestData
						view?.onSuccess(apiRes)
						view?.hideLoading()
					}
				}

				override fun onError(response: d_2<BaseClark<List<Int>>>) {
					super.onError(response)
					view?.hideLoading()
				}

				override fun onFinish() {
					super.onFinish()
				}
			})
	}

	/**
	 * 请求用户列表
	 */
	fun requestUsers(isLoop: Boolean = false) {
		a_2.b("https://app.example/rpaapi/getUserList")
			.B(tag)
			.i(object : BusCallback<BaseClark<ClarkUserResp>>() {

				override fun onBusinessSuccess(response: d_2<BaseClark<ClarkUserResp>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)
					val apiRes = ApiResponse<BaseClark<ClarkUserResp>>("clark_user_success")
					// A null content or ordUser gives an empty list.
					apiRes.data = response.a().content?.ordUser ?: mutableListOf()
					// A type of 1 marks a looped refresh and 0 a normal one.
					apiRes.type = if(isLoop) 1 else 0
					view?.onSuccess(apiRes)
				}

				override fun onError(response: d_2<BaseClark<ClarkUserResp>>) {
					super.onError(response)
					val apiRes = ApiResponse<BaseClark<ClarkUserResp>>("clark_user_fail")
					view?.onError(apiRes)
				}

				override fun onFinish() {
					super.onFinish()
				}
			})
	}

	/**
	 * 上传脚本
	 */
	fun uploadScripts(param: SendScriptParam) {
		a_2.m("https://app.example/rpaapi/uploadScriptSet")
			.B(tag)
			.E(param.toJson())
			.i(object : BusCallback<BaseClark<Any>>() {

				override fun onBusinessSuccess(response: d_2<BaseClark<Any>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)

					val apiRes = ApiResponse<BaseClark<Int>>("clark_upload_script_success")
					view?.onSuccess(apiRes)
				}

				override fun onError(response: d_2<BaseClark<Any>>) {
					super.onError(response)
				}

				override fun onFinish() {
					super.onFinish()
				}
			})
	}

	/**
	 * 发送消息
	 */
	fun sendMessage(param: SendScriptParam, requestInfo: Boolean = false) {
		val i = a_2.m("https://app.example/rpaapi/senderMaseege")
		if(!requestInfo) {
			i.B(tag)
		}
		i.E(param.toJson())
			.i(object : BusCallback<BaseClark<ClarkHistoryResp.ListDTO>>() {

				override fun onBusinessSuccess(response: d_2<BaseClark<ClarkHistoryResp.ListDTO>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)

					val apiRes =
						ApiResponse<BaseClark<ClarkHistoryResp.ListDTO>>("send_script_success")
					apiRes.data = response.a().content
					view?.onSuccess(apiRes)
				}

				override fun onError(response: d_2<BaseClark<ClarkHistoryResp.ListDTO>>) {
					super.onError(response)
				}

				override fun onFinish() {
					super.onFinish()
				}
			})
	}

	/**
	 * 清除消息记录
	 */
	fun clearMessages(param: SwitchPcParam) {
		a_2.m("https://app.example/rpaapi/clearMassege")
			.B(tag)
			.E(param.toJson())
			.i(object : BusCallback<BaseClark<Any>>() {

				override fun onBusinessSuccess(response: d_2<BaseClark<Any>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)

					val apiRes = ApiResponse<BaseClark<Int>>("clear_clark_success")
					view?.onSuccess(apiRes)
				}

				override fun onError(response: d_2<BaseClark<Any>>) {
					super.onError(response)
				}

				override fun onFinish() {
					// This tag goes to the view whether the clear succeeded or failed.
					val apiRes = ApiResponse<BaseClark<Int>>("clear_clark_final")
					view?.onSuccess(apiRes)
					super.onFinish()
				}
			})
	}
}
