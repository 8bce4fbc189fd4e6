/*
 * A reusable BusCallback for a paged dorm list that reports to the view of the HotelApplyPresenter
 * given to it. It maps the reply exactly as HotelPresenter.loadHotelPage does. On error it sends
 * "list-fail". On success it sends "list-success" with the page list, or an empty list, and the
 * total, or 0. Loading is hidden in onFinish.
 */
package com.lk.produce.function.logistics.presenter

import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.logistics.entity.HotelEntity
import mvp.ApiResponse
import com.lzy.okgo.model.Response

internal class RequestInfoCallback : BusCallback<BaseResp<CommonPagination<HotelEntity>>> {
    val presenter: HotelApplyPresenter
    constructor (presenter: HotelApplyPresenter) : super() {
        this.presenter = presenter
    }

    override fun onError(response: Response<BaseResp<CommonPagination<HotelEntity>>>?) {
        super.onError(response)
        presenter.view.onError(ApiResponse("list-fail"))
    }

    override fun onFinish() {
        super.onFinish()
        presenter.view?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<HotelEntity>>>, isCache: Boolean) {
        super.onBusinessSuccess(response, isCache)
        val list: List<HotelEntity> = response.body().data?.list ?: arrayListOf()
        val result = ApiResponse("list-success")
        result.data = list
        result.total = response.body().data?.total ?: 0
        presenter.view.onSuccess(result)
    }
}
