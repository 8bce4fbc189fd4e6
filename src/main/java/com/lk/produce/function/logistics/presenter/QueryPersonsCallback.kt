/*
 * Handles the paged person-query reply for a PersonSelectPresenter and sends each outcome both to
 * that presenter's view and to an optional ValueCallback2. The query param and refresh type given
 * at construction shape the success result.
 */
package com.lk.produce.function.logistics.presenter

import com.lk.produce.bean.CommonPagination
import com.lk.produce.bean.UserInfoDTO
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.projectManage.entity.SelectPersonParam
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import app.common2.ValueCallback2
import app.net.RefreshType

class QueryPersonsCallback(
    val param: SelectPersonParam,
    val model: RefreshType?,
    val presenter: PersonSelectPresenter,
    val callback: ValueCallback2<ApiResponse<*>?>?
) : BusCallback<BaseResp<CommonPagination<UserInfoDTO>>>() {
    override fun onError(response: Response<BaseResp<CommonPagination<UserInfoDTO>>>?) {
        super.onError(response)
        // Both receivers get null on error, so a null ApiResponse is how failure reaches the
        // callback.
        presenter.view?.onError(null)
        callback?.invoke(null)
    }

    override fun onFinish() {
        super.onFinish()
        presenter.view?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<UserInfoDTO>>>, isCache: Boolean) {
        super.onBusinessSuccess(response, isCache)
        val list = response.body().data?.list ?: ArrayList()
        val apiResponse = ApiResponse("person-list-success")
        apiResponse.data = list
        // Echoes the searched name back alongside the list.
        apiResponse.name = param.name
        // 首次加载为 0，否则为 1
        apiResponse.pageType = if (model != RefreshType.FIRST) 1 else 0
        presenter.view?.onSuccess(apiResponse)
        callback?.invoke(apiResponse)
    }
}
