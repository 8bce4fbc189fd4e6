/*
 * Sends the cart and order requests with OkGo as JSON POSTs to BASE_URL endpoints, each tagged
 * with the presenter's tag, and reports results to the view as ApiResponse objects told apart by a
 * string key such as "add-cart-success". Most methods show loading before the request and hide it
 * in onFinish. cartTotalPrice and queryCartInfo take optional callbacks, so other methods can
 * build on their results without the view being notified. requestInfo chains a product query into
 * a cart query to work out remaining stock. submitOrder gets an order number, then loads the cart
 * items and the total price in parallel through RxJava zip before posting the settlement.
 */
package com.lk.produce.function.inventory.presenter

import android.text.TextUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants.BASE_URL
import com.lk.produce.function.inventory.entity.CartDeleteParam
import com.lk.produce.function.inventory.entity.CartParam
import com.lk.produce.function.inventory.entity.InventoryEntity
import com.lk.produce.function.inventory.entity.InventoryParam
import com.lk.produce.function.inventory.entity.SubmitOrderParam
import com.lk.produce.function.inventory.entity.UpdateCartParam
import java.math.BigDecimal
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import io.reactivex.Observable
import org.json.JSONObject
import app.common2.AppFacade
import app.common2.JsonUtils
import app.common2.NumberFormatter
import com.lzy.okgo.OkGo

class InventoryPresenter : BasePresenter() {

    /**
     * Sends the same param object back in the success response, so the view can tell which item
     * changed. When data is false, the server's msg is shown as a centered message and the view
     * gets no response. onFinish hides loading on success and on failure.
     */
    public fun addCartProductCount(param: UpdateCartParam) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(BASE_URL + "productShoppingCart/updateShoppingCartProductCount")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val updated = response.body().data
                    if (updated) {
                        val data = ApiResponse<UpdateCartParam>("add-cart-product-success")
                        data.data = param
                        view.onSuccess(data)
                    } else AppFacade.showCenteredMessage(null, response.body().msg)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * The only mutable state on the presenter. It is set before the request and cleared in
     * onFinish, so a second call made while a request is in flight returns at once without sending
     * anything.
     */
    private var adding: Boolean = false

    fun addProductToCart(param: CartParam) {
        if (adding) {
            return
        }
        adding = true
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(BASE_URL + "productShoppingCart/addProToShoppingCart")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val added = response.body().data
                    if (added) {
                        val data = ApiResponse<Boolean>("add-cart-success")
                        view?.onSuccess(data)
                    }
                    // Runs after every business success, whether or not data was true, so the view
                    // always gets a fresh total. That call's own onFinish hides loading again.
                    cartTotalPrice()
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                    adding = false
                }
            })
    }

    /**
     * With a callBack, the price goes only to the caller and loading is left for the caller to
     * hide. Without one, the view gets a formatted message. callBack is not invoked on error, and
     * loading is hidden here instead.
     */
    public fun cartTotalPrice(callBack: ((BigDecimal) -> Unit)? = null) {
        // The body is an empty JSON object, and the request is retried up to twice.
        OkGo.post<BaseResp<BigDecimal?>>(BASE_URL + "productShoppingCart/sumShoppingCartProductPrices")
            .tag(tag)
            .retryCount(2)
            .upJson(JSONObject())
            .execute(object : BusCallback<BaseResp<BigDecimal?>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<BigDecimal?>>, fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    var price = response.body().data
                    // A null total is treated as zero, so both the view message and callBack
                    // always get a non-null amount.
                    if (price == null) {
                        price = BigDecimal(0)
                    }
                    if (callBack == null) {
                        val data = ApiResponse<BigDecimal?>("total-price-success")
                        // stripTrailingZeros alone turns 100.00 into 1E+2. toPlainString then
                        // gives "100", so the formatter never receives scientific notation.
                        data.message = "¥ ${
                            NumberFormatter.formatAmount(
                                price.stripTrailingZeros().toPlainString()
                            )
                        }"
                        data.data = price
                        // compareTo is used rather than equals because equals also compares scale.
                        // BigDecimal("0.00") equals BigDecimal("0") is false, but compareTo
                        // returns 0, so code stays 0 for any zero amount.
                        data.code = if (price.compareTo(BigDecimal("0")) != 0) 1 else 0
                        view.onSuccess(data)
                    } else callBack.invoke(price)
                }

                override fun onError(response: Response<BaseResp<BigDecimal?>>) {
                    super.onError(response)
                    if (callBack != null) view?.hideLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    if (callBack == null) view?.hideLoading()
                }
            })
    }

    /**
     * code is 1 only when data is exactly true; false or null gives 0. The view still gets
     * "cart-del-success" in every business-success case, and the param comes back so it knows
     * which items were targeted.
     */
    fun clearCart(param: CartDeleteParam) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(BASE_URL + "productShoppingCart/deleteBathShoppingCartProduct")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>, fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val cleared = response.body().data
                    val data = ApiResponse<CartDeleteParam>("cart-del-success")
                    data.code = if (cleared == true) 1 else 0
                    data.data = param
                    view.onSuccess(data)
                }

                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * Without a callBack, the view gets "cart-info-success" with the list, and code holds the
     * server's total (0 when absent). With a callBack, the view is not notified and nothing shows
     * or hides loading. The caller owns that.
     */
    public fun queryCartInfo(param: InventoryParam, callBack: ((List<InventoryEntity>) -> Unit)? = null) {
        OkGo.post<BaseResp<CommonPagination<InventoryEntity>?>>(BASE_URL + "productShoppingCart/queryProductShoppingCartByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<InventoryEntity>?>>() {
                // Filled in onBusinessSuccess and read in onFinish. Because it belongs to this
                // request's callback object, concurrent queries never share a list.
                val datas = ArrayList<InventoryEntity>()

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<InventoryEntity>?>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // A null data or a null list both become an empty list, so nothing is added.
                    val list = response.body().data?.list ?: ArrayList<InventoryEntity>()
                    datas.addAll(list)
                    if (callBack == null) {
                        val data = ApiResponse<ArrayList<InventoryEntity>>("cart-info-success")
                        data.data = datas
                        data.code = response.body().data?.total ?: 0
                        view.onSuccess(data)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // onFinish runs after success or error, so callBack is invoked exactly once
                    // either way. After a failed request it receives an empty list, and callers
                    // must treat empty as no cart data.
                    callBack?.invoke(datas)
                }
            })
    }

    /**
     * Loading is shown here but hidden only inside the cart callback or in onError. Without an
     * onFinish override, the spinner stays up until the chained cart query ends.
     */
    fun requestInfo(param: InventoryParam) {
        view?.showLoading()
        OkGo.post<BaseResp<Map<String, List<InventoryEntity>>?>>(BASE_URL + "product/queryProductInfoByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Map<String, List<InventoryEntity>>?>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Map<String, List<InventoryEntity>>?>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // Uses InventoryParam(1, 10000) to fetch the cart in one request. If that
                    // query fails, carts is empty and products are still delivered with their full
                    // count.
                    queryCartInfo(InventoryParam(1, 10000), object : (List<InventoryEntity>) -> Unit {
                        override fun invoke(carts: List<InventoryEntity>) {
                            val data = ApiResponse<Map<String, List<InventoryEntity>>?>("financial-detail-success")
                            val map = response.body().data ?: emptyMap()
                            // Remaining stock = product count minus the quantity already in the cart
                            for (subList in map.values) {
                                for (item in subList) {
                                    // Each item starts from its full count before any cart match
                                    // is applied. With duplicate cart rows for one productId, the
                                    // last row wins rather than the rows being summed. For
                                    // example, count 10 with cart productCount 3 gives 7, and a
                                    // null cart productCount gives 10.
                                    item.productCount = item.count
                                    for (cart in carts) {
                                        if (cart.productId == item.id) {
                                            item.productCount = item.count - (cart.productCount ?: 0)
                                        }
                                    }
                                }
                            }
                            data.data = map
                            view?.onSuccess(data)
                            view?.hideLoading()
                        }
                    })
                }

                override fun onError(response: Response<BaseResp<Map<String, List<InventoryEntity>>?>>) {
                    super.onError(response)
                    // A product-query failure still goes through onSuccess, but under a different
                    // key and with null data. The view tells failure from success by that key.
                    val data = ApiResponse<Map<String, List<InventoryEntity>?>?>("financial-fail-success")
                    data.data = null
                    view?.onSuccess(data)
                    view?.hideLoading()
                }
            })
    }

    /**
     * Four requests run in order: an order number, then the cart items and the total in parallel,
     * then the settlement. Loading stays visible across all of them, and any step that ends the
     * flow hides it.
     */
    fun submitOrder(param: SubmitOrderParam) {
        view?.showLoading()
        val json = JSONObject()
        json.put("prefix", "KC")
        OkGo.post<BaseResp<String?>>(BASE_URL + "approve/createNo")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<String?>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<String?>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    param.orderNo = response.body().data
                    // A null or empty order number ends the flow. Only loading is hidden, and no
                    // message is shown.
                    if (TextUtils.isEmpty(param.orderNo)) {
                        view?.hideLoading()
                        return
                    }
                    // If the view is already detached, the cart and price queries are skipped.
                    if (view == null) return
                    // Observable.create is cold, so the cart query starts only when zip subscribes
                    // below.
                    val queryItems = Observable.create<Boolean?> { emitter ->
                        queryCartInfo(InventoryParam(1, 10000), object : (List<InventoryEntity>) -> Unit {
                            override fun invoke(carts: List<InventoryEntity>) {
                                // An empty list, as given when the cart query fails, settles
                                // nothing.
                                if (carts.isEmpty()) {
                                    view?.hideLoading()
                                    // Completing without onNext makes zip complete without
                                    // emitting, so no settlement request is sent.
                                    emitter.onComplete()
                                    return
                                }
                                // Replaced on every call, so settle entries from an earlier
                                // attempt on the same param never carry over.
                                param.settleParams = ArrayList<SubmitOrderParam.SettleParam>()
                                for (cart in carts) {
                                    param.settleParams.add(
                                        SubmitOrderParam.SettleParam().apply {
                                            count = cart.productCount.toInt()
                                            productId = cart.productId
                                            price = cart.price
                                        }
                                    )
                                }
                                emitter.onNext(true)
                                emitter.onComplete()
                            }
                        })
                    }
                    // cartTotalPrice with a callBack does not invoke it on error; it hides loading
                    // there instead. In that case this source never emits, and zip never fires.
                    val queryPrice = Observable.create<Boolean?> { emitter ->
                        cartTotalPrice(object : (BigDecimal) -> Unit {
                            override fun invoke(price: BigDecimal) {
                                // The total comes from the server's sum request, not from adding
                                // up settleParams.
                                param.totalPrice = price
                                emitter.onNext(true)
                                emitter.onComplete()
                            }
                        })
                    }
                    // Settle once both the cart items and the total price are loaded
                    Observable.zip(queryItems, queryPrice) { _, _ -> true }
                        .doOnNext(object : (Boolean?) -> Unit {
                            override fun invoke(settled: Boolean?) {
                                // The settle body is the param as it stands now, carrying orderNo,
                                // settleParams and totalPrice filled in by the earlier steps.
                                OkGo.post<BaseResp<Boolean>>(BASE_URL + "productShoppingCart/shoppingCartSettle")
                                    .tag(tag)
                                    .upJson(JsonUtils.toJson(param))
                                    .execute(object : BusCallback<BaseResp<Boolean>>() {
                                        override fun onBusinessSuccess(
                                            response: Response<BaseResp<Boolean>>, fromCache: Boolean
                                        ) {
                                            super.onBusinessSuccess(response, fromCache)
                                            // Anything other than exactly true, including null,
                                            // shows the server msg and skips the success response.
                                            // onFinish still hides loading.
                                            if (response.body().data != true) {
                                                AppFacade.showCenteredMessage(null, response.body().msg)
                                                return
                                            }
                                            val data = ApiResponse<SubmitOrderParam>("submit-order-success")
                                            data.data = param
                                            view?.onSuccess(data)
                                        }

                                        override fun onFinish() {
                                            super.onFinish()
                                            view?.hideLoading()
                                        }
                                    })
                            }
                        }).subscribe()
                }

                // Failure to get an order number hides loading and stops there. The cart is left
                // untouched.
                override fun onError(response: Response<BaseResp<String?>>) {
                    super.onError(response)
                    view?.hideLoading()
                }
            })
    }
}
