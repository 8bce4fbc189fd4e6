/*
 * Fetches one page of unread message-centre entries by posting the paging params as JSON, then
 * reports to the attached view through an ApiResponse. The action is "msg_list_success" with the
 * list and total, or "msg_list_fail". Loading is shown before the call and hidden in onFinish, so
 * it is hidden on both paths.
 */
package com.lk.produce.function.arrangement.presenter

import app.common2.JsonUtils
import mvp.ApiResponse
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.arrangement.entity.MsgCenterDTO

class MsgCenterPresenter : BasePresenter() {

    //拉取消息中心列表未读数据
    fun loadUnreadMessages(params: CommonPageParam) {
        view?.showLoading()
        com.lzy.okgo.OkGo.post<BaseResp<CommonPagination<MsgCenterDTO>>>(HttpConstants.BASE_URL + "userMsgRecord/selectUnReadCommentsAndObjs")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<CommonPagination<MsgCenterDTO>>>() {
                override fun onError(response: com.lzy.okgo.model.Response<BaseResp<CommonPagination<MsgCenterDTO>>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("msg_list_fail")
                    view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: com.lzy.okgo.model.Response<BaseResp<CommonPagination<MsgCenterDTO>>>, isFromCache: Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    val apiResponse = ApiResponse("msg_list_success")
                    // A missing page body gives an empty list and a total of 0, so the view always
                    // gets a list.
                    apiResponse.data = response.body().data?.list ?: mutableListOf<MsgCenterDTO>()
                    apiResponse.total = response.body().data?.total ?: 0
                    view?.onSuccess(apiResponse)
                }
            })
    }

}
