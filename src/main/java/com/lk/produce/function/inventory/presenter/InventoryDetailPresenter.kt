/*
 * Loads one page of purchase records by posting the OrderRecordParam as JSON to
 * productShoppingCart/selectPurchaseRecords. On business success it wraps the page list and total
 * in an ApiResponse typed "inventory-list-success" and hands it to the view's onSuccess. The
 * loading indicator is shown only for the first page, and onFinish hides it after every request.
 */
package com.lk.produce.function.inventory.presenter

import app.common2.JsonUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.inventory.entity.InventoryDetailEntity
import com.lk.produce.function.inventory.entity.OrderRecordParam
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import mvp.ApiResponse

class InventoryDetailPresenter : BasePresenter() {

    fun loadRecords(param: OrderRecordParam) {
        // Only page 1 shows the loader, so loading further pages does not show it. hideLoading in
        // onFinish still runs for them.
        if (param.pageNum == 1) {
            getView()?.showLoading()
        }
        // Tagging with the presenter's tag lets OkGo cancel this request by that tag.
        OkGo.post<BaseResp<CommonPagination<InventoryDetailEntity>>>(HttpConstants.BASE_URL + "productShoppingCart/selectPurchaseRecords")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<InventoryDetailEntity>>>() {
                override fun onFinish() {
                    super.onFinish()
                    getView()?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<InventoryDetailEntity>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("inventory-list-success")
                    // A missing data block yields an empty list and a total of 0, so the view
                    // never receives nulls here.
                    apiResponse.data = response.body().data?.list ?: arrayListOf<Any>()
                    apiResponse.total = response.body().data?.total ?: 0
                    getView().onSuccess(apiResponse)
                }
            })
    }
}
