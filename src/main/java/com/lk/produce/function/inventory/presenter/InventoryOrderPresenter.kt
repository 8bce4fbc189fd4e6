/*
 * Posts an InventoryOrderParam as JSON to productShoppingCart/selectUserPurchaseRecords. On
 * business success it passes the page list and total to the view as an ApiResponse typed
 * "order-list-success". Unlike loadRecords, nothing here shows a loading indicator; onFinish only
 * hides one.
 */
package com.lk.produce.function.inventory.presenter

import app.common2.JsonUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.inventory.entity.InventoryDetailEntity
import com.lk.produce.function.inventory.entity.InventoryOrderParam
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import mvp.ApiResponse

class InventoryOrderPresenter : BasePresenter() {

    fun loadOrders(param: InventoryOrderParam) {
        OkGo.post<BaseResp<CommonPagination<InventoryDetailEntity>>>(HttpConstants.BASE_URL + "productShoppingCart/selectUserPurchaseRecords")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<InventoryDetailEntity>>>() {
                override fun onFinish() {
                    super.onFinish()
                    // onFinish runs when the request ends, so whatever loader the caller showed is
                    // dismissed for every request that finishes.
                    getView()?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<InventoryDetailEntity>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // The type string lets the view's onSuccess tell this result apart from other
                    // ApiResponse kinds.
                    val apiResponse = ApiResponse("order-list-success")
                    // Missing data gives an empty list and a total of 0.
                    apiResponse.data = response.body().data?.list ?: arrayListOf<Any>()
                    apiResponse.total = response.body().data?.total ?: 0
                    getView().onSuccess(apiResponse)
                }
            })
    }
}
