/*
 * Turns a paged NoticeEntity response into ApiResponse events for the ApplyPresenter's view. An
 * error sends "list-fail", and a business success sends "list-success" carrying the list and
 * total. onFinish hides loading after either outcome.
 */
package com.lk.produce.function.logistics.presenter

import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.logistics.entity.NoticeEntity
import mvp.ApiResponse
import com.lzy.okgo.model.Response

class ApplyRequestInfoCallback(private val presenter :ApplyPresenter):BusCallback<BaseResp<CommonPagination<NoticeEntity>>>() {
    override fun onError(response: Response<BaseResp<CommonPagination<NoticeEntity>>>) {
        super.onError(response)
        val helper = ApiResponse("list-fail")
        presenter.view.onError(helper)
    }

    override fun onFinish() {
        super.onFinish()
        presenter.view?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<NoticeEntity>>>, isFromCacheStroage: Boolean) {
        super.onBusinessSuccess(response, isFromCacheStroage)
        // Missing data gives an empty list and a total of 0, so the view still receives a success.
        val list = response.body().data?.list?: mutableListOf()
        val helper = ApiResponse("list-success")
        helper.data = list
        helper.total = response.body().data?.total?:0
        presenter.view.onSuccess(helper)
    }
}
