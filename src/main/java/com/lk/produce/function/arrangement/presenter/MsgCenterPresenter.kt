package com.lk.produce.function.arrangement.presenter

import app.common2.JsonUtils
import app.mvp.ApiResponse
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
        // Loading is hidden in onFinish rather than in each result branch, so both outcomes share
        // one hide call.
        view?.showLoading()
        z9.a_2.m(HttpConstants.BASE_URL + "userMsgRecord/selectUnReadCommentsAndObjs")
            .B(tag)
            .E(JsonUtils.toJson(params))
            .i(object : BusCallback<BaseResp<CommonPagination<MsgCenterDTO>>>() {
                override fun onError(response: la.d_2<BaseResp<CommonPagination<MsgCenterDTO>>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("msg_list_fail")
                    view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: la.d_2<BaseResp<CommonPagination<MsgCenterDTO>>>, isFromCache: Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    val apiResponse = ApiResponse("msg_list_success")
                    // Missing data or list becomes an empty list and total 0, so the view never
                    // gets null for this action.
                    apiResponse.data = response.a().data?.list ?: mutableListOf()
                    apiResponse.total = response.a().data?.total ?: 0
                    view?.onSuccess(apiResponse)
                }
            })
    }

}
