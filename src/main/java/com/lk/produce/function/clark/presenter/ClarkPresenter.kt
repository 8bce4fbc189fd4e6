/*
 * Issues the assistant's network calls through OkGo and turns each reply into an ApiResponse whose
 * name string tells the view which call finished and how. Payloads ride in data, with extra and
 * arg1 echoing request context the view needs to match replies. Most requests carry the
 * presenter's tag; sendMessage can leave it off. Screenshot replies go to a caller-supplied
 * callback instead of the view. requestResult reschedules itself on a timer until coordinates
 * arrive, and it is started by MoveToCallback.
 */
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
import app.common2.ThreadUtils
import app.common2.UrlUtil
import app.common2.ValueCallback2
import app.common2.toJson
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import app.net.RefreshType
import org.json.JSONObject
import com.lzy.okgo.OkGo

class ClarkPresenter :
	BasePresenter() {

	/**
	 * 获取集成的脚本列表
	 */
	fun fetchScriptList(param: ClarkListParam) {
		OkGo.post<BaseClark<List<String>>>("https://app.example/rpaapi/getIntegrationScriptList")
			.upJson(param.toJson())
			.tag(tag)
			.execute(object :
				BusCallback<BaseClark<List<String>>>() {

				override fun onBusinessSuccess(response: Response<BaseClark<List<String>>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)
					val apiRes = ApiResponse("integration-Script-success")
					// A null body is replaced by an empty BaseClark, so the view gets a non-null
					// data value.
					apiRes.data = response.body() ?: BaseClark<List<String>>()
					view.onSuccess(apiRes)
				}

				override fun onError(response: Response<BaseClark<List<String>>>) {
					super.onError(response)
					val apiRes = ApiResponse("integration-Script-fail")
					// On failure the view receives only the fail name, with no data.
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
		if (loading) {
			view?.showLoading()
		}
		// The JSON string is kept so it can be returned as extra, letting the view match the
		// history reply to the request that produced it.
		val request = param.toJson()
		OkGo.post<BaseClark<ClarkHistoryResp>>("https://app.example/rpaapi/getHistoryMeseeage")
			.tag(tag)
			.upJson(request)
			.execute(object : BusCallback<BaseClark<ClarkHistoryResp>>() {

				override fun onBusinessSuccess(response: Response<BaseClark<ClarkHistoryResp>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)
					val apiRes = ApiResponse("clark_history_success")
					apiRes.data = response.body().content
					apiRes.extra = request
					view?.onSuccess(apiRes)
				}

				override fun onError(response: Response<BaseClark<ClarkHistoryResp>>) {
					super.onError(response)
					val apiRes = ApiResponse("clark_history_fail")
					view?.onError(apiRes)
				}

				override fun onFinish() {
					super.onFinish()
					// onFinish runs after success or error, so loading is hidden either way; it is
					// also hidden when loading was false and showLoading was never called.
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
		OkGo.post<BaseClark<String>>("https://app.example/rpaapi/getComputerImage")
			.tag(tag)
			.upJson(json)
			.execute(object : BusCallback<BaseClark<String>>() {

				override fun onBusinessSuccess(response: Response<BaseClark<String>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)
					// Success passes the body's content and failure passes null, so a caller sees
					// an error as a null value.
					callback?.invoke(response.body().content)
				}

				override fun onError(response: Response<BaseClark<String>>) {
					super.onError(response)
					callback?.invoke(null)
				}
			})
	}

	/**
	 * 获取快捷提问列表
	 */
	fun requestCommands(refreshType: RefreshType, type: Int, key: String?) {
		// The request body pairs the logged-in user name with key, and the same key also selects
		// the cache entry below.
		val optParam = OptParam(LoginHelper.userName, key)
		OkGo.post<BaseClark<List<ClarkCommendResp>>>("https://app.example/rpaapi/getCommands")
			.tag(tag)
			.cacheMode(com.lzy.okgo.cache.CacheMode.FIRST_CACHE_THEN_REQUEST)
			.cacheKey("${UrlUtil.buildUrl("rpaapi/getCommands")}_${key ?: ""}")
			.upJson(optParam.toJson())
			.execute(object : BusCallback<BaseClark<List<ClarkCommendResp>>>() {

				override fun onBusinessSuccess(response: Response<BaseClark<List<ClarkCommendResp>>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)

					// On REFRESH the cached hit is dropped, so the view sees only the server list.
					// For any other refresh type the view can receive two successes, first cached
					// and then fresh.
					if (refreshType == RefreshType.REFRESH && fromCache) {
						// 刷新时不使用缓存结果
					} else {
						val apiRes =
							ApiResponse("clark_commend_success")
						apiRes.data = response.body().content ?: mutableListOf<ClarkCommendResp>()
						// arg1 echoes the caller's type so the view can tell which request this
						// list answers.
						apiRes.arg1 = type
						view?.onSuccess(apiRes)
					}
				}

				override fun onError(response: Response<BaseClark<List<ClarkCommendResp>>>) {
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
		// content is placed in the URL path. count is the number of the current attempt;
		// MoveToCallback starts it at 1.
		OkGo.get<BaseClark<List<Int>>>("https://app.example/rpaapi/resultCoordinate/${content}")
			.tag(tag)
			.execute(object : BusCallback<BaseClark<List<Int>>>() {

				override fun onBusinessSuccess(response: Response<BaseClark<List<Int>>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)

					//循环请求结果信息
					if (ListUtils.isEmpty(response.body().content)) {
						// Each empty reply retries a second later with count + 1, so the result has
						// time to arrive. Starting from 1, this makes at most five requests, then a
						// timeout message is shown.
						if (count < 5) {
							ThreadUtils.postDelayed({ requestResult(content, requestData, count + 1) }, 1000)
						} else {
							AppFacade.showCenteredMessage(null, "请求超时")
							view?.hideLoading()
						}
					} else {
						val apiRes = ApiResponse("move_to_result")
						apiRes.data = response.body().content
						// requestData is handed back as extra so the view can relate the
						// coordinates to the request that asked for them.
						apiRes.extra = requestData
						view?.onSuccess(apiRes)
						view?.hideLoading()
					}
				}

				override fun onError(response: Response<BaseClark<List<Int>>>) {
					super.onError(response)
					// An error ends the polling; no retry is scheduled, and only the loading
					// indicator is cleared.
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
		OkGo.get<BaseClark<ClarkUserResp>>("https://app.example/rpaapi/getUserList")
			.tag(tag)
			.execute(object : BusCallback<BaseClark<ClarkUserResp>>() {

				override fun onBusinessSuccess(response: Response<BaseClark<ClarkUserResp>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)
					val apiRes = ApiResponse("clark_user_success")
					// A missing content or user list becomes an empty list, so the view always
					// receives a list here.
					apiRes.data = response.body().content?.ordUser ?: mutableListOf<ClarkUserResp.OrdUserDTO>()
					// arg1 is 1 for looping calls and 0 otherwise, letting the view treat repeated
					// polls differently from a first load.
					apiRes.arg1 = if(isLoop) 1 else 0
					view?.onSuccess(apiRes)
				}

				override fun onError(response: Response<BaseClark<ClarkUserResp>>) {
					super.onError(response)
					val apiRes = ApiResponse("clark_user_fail")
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
		OkGo.post<BaseClark<Any>>("https://app.example/rpaapi/uploadScriptSet")
			.tag(tag)
			.upJson(param.toJson())
			.execute(object : BusCallback<BaseClark<Any>>() {

				override fun onBusinessSuccess(response: Response<BaseClark<Any>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)

					val apiRes = ApiResponse("clark_upload_script_success")
					view?.onSuccess(apiRes)
				}

				override fun onError(response: Response<BaseClark<Any>>) {
					// A failed upload sends nothing to the view; any handling comes only from
					// BusCallback.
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
		val request = OkGo.post<BaseClark<ClarkHistoryResp.ListDTO>>("https://app.example/rpaapi/senderMaseege")
		// When requestInfo is true the request gets no tag, so cancelling by the presenter's tag
		// does not stop it.
		if(!requestInfo) {
			request.tag(tag)
		}
		request.upJson(param.toJson())
			.execute(object : BusCallback<BaseClark<ClarkHistoryResp.ListDTO>>() {

				override fun onBusinessSuccess(response: Response<BaseClark<ClarkHistoryResp.ListDTO>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)

					val apiRes =
						ApiResponse("send_script_success")
					apiRes.data = response.body().content
					view?.onSuccess(apiRes)
				}

				override fun onError(response: Response<BaseClark<ClarkHistoryResp.ListDTO>>) {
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
		OkGo.post<BaseClark<Any>>("https://app.example/rpaapi/clearMassege")
			.tag(tag)
			.upJson(param.toJson())
			.execute(object : BusCallback<BaseClark<Any>>() {

				override fun onBusinessSuccess(response: Response<BaseClark<Any>>,
				                                fromCache: Boolean) {
					super.onBusinessSuccess(response, fromCache)

					val apiRes = ApiResponse("clear_clark_success")
					view?.onSuccess(apiRes)
				}

				override fun onError(response: Response<BaseClark<Any>>) {
					super.onError(response)
				}

				override fun onFinish() {
					// "clear_clark_final" is sent from onFinish through onSuccess after both
					// success and failure, so the view can end its clearing state either way. It
					// is sent before super.onFinish.
					val apiRes = ApiResponse("clear_clark_final")
					view?.onSuccess(apiRes)
					super.onFinish()
				}
			})
	}
}
