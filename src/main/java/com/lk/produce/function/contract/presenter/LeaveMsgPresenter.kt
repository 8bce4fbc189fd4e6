/*
 * Sends and loads the leave messages of an order. addErpCharRooms posts a SendMsgParam as JSON; on
 * success it returns that same param to the view, and on failure it shows a centered message and
 * calls the view's onError. queryLeaveMessage shows loading, posts the order id, and on success
 * turns the flat message list into top-level messages, each carrying its replies as children. OkGo
 * calls onFinish after both success and error, so loading is hidden either way. The response flag
 * carries the caller's scrollToEnd choice to the view.
 */
package com.lk.produce.function.contract.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.contract.entity.LeaveMsgDTO
import com.lk.produce.function.contract.entity.SendMsgParam
import app.common2.AppFacade
import app.common2.JsonUtils
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import org.json.JSONObject
import com.lzy.okgo.OkGo

class LeaveMsgPresenter : BasePresenter() {
    fun addErpCharRooms(param: SendMsgParam) {
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "erp/addErpCharRooms").tag(tag).upJson(JsonUtils.toJson(param))
                .execute(object : BusCallback<BaseResp<Boolean>>() {
                    override fun onError(response: Response<BaseResp<Boolean>>) {
                        super.onError(response)
                        val apiResponse = ApiResponse("add-message-fail")
                        // The send-failure text is shown here as well as being reported through
                        // onError.
                        AppFacade.showCenteredMessage(null, "发送失败")
                        view?.onError(apiResponse)
                    }

                    override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isCache: Boolean) {
                        super.onBusinessSuccess(response, isCache)
                        val apiResponse = ApiResponse("add-message-success")
                        // The data is the param that was sent, and the server's Boolean body is
                        // not inspected.
                        apiResponse.data = param
                        view?.onSuccess(apiResponse)
                    }
                })
    }

    fun queryLeaveMessage(orderId: Int?, scrollToEnd: Boolean) {
        // Paired with hideLoading in onFinish.
        view?.showLoading()
        OkGo.post<BaseResp<List<LeaveMsgDTO>>>(HttpConstants.BASE_URL + "erp/selectErpCharRooms").tag(tag)
                .upJson(JSONObject().apply {
                    put("orderId", orderId)
                })
                .execute(object : BusCallback<BaseResp<List<LeaveMsgDTO>>>() {
                    override fun onError(response: Response<BaseResp<List<LeaveMsgDTO>>>) {
                        super.onError(response)
                        val apiResponse = ApiResponse("leave-message-fail")
                        view?.onError(apiResponse)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.hideLoading()
                    }

                    override fun onBusinessSuccess(response: Response<BaseResp<List<LeaveMsgDTO>>>, isCache: Boolean) {
                        super.onBusinessSuccess(response, isCache)
                        val apiResponse = ApiResponse("leave-message-success")

                        // A missing body or null data becomes an empty list, so the view still
                        // receives a success response.
                        val list = response.body()?.data ?: arrayListOf()

                        // Linear scan per call, so grouping costs the message count squared. A
                        // parent with a null id collects every message whose relatedId is null.
                        fun findChild(id: Int?) = list.filter { it.relatedId == id }

                        // Messages that are not replies, each with the replies pointing to it as children
                        val finalList = arrayListOf<LeaveMsgDTO>()
                        // Example: messages {id 1, isReplied 0} and {id 2, isReplied 1, relatedId
                        // 1} give finalList [1] with children [2]. A reply whose relatedId matches
                        // no top-level message appears nowhere, and replies to replies are not
                        // nested further.
                        finalList.addAll(list.filter { it.isReplied == 0 })
                        finalList.forEach {
                            // Sets children on the parsed DTOs themselves rather than on copies.
                            it.children = findChild(it.id)
                        }

                        apiResponse.data = finalList
                        // The flag is 1 when scrollToEnd is true and 0 otherwise.
                        apiResponse.flag = if (scrollToEnd) 1 else 0
                        view?.onSuccess(apiResponse)
                    }
                })
    }
}
