/*
 * Handles the shopping-cart list response and sends the result to one of two places. If a value
 * callback is supplied, it gets the raw item list, or an empty list on error. Otherwise the
 * presenter's view gets an ApiResponse tagged "list-success" or "list-fail". On the view path,
 * each item's cartLine JSON is first parsed into its data field and priced. The view's loading
 * indicator is hidden in onFinish.
 */
package com.lk.produce.function.quotation.presenter

import app.common2.JsonUtils
import app.common2.ValueCallback2
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lk.produce.function.quotation.entity.ShoppingCartDTO
import java.math.BigDecimal
import mvp.ApiResponse
import com.lzy.okgo.model.Response

class RequestShoppingCartCallback(
    private val function: ValueCallback2<List<ShoppingCartDTO>>?, private val presenter: QuotationPresenter
) : BusCallback<BaseResp<CommonPagination<ShoppingCartDTO>>>() {

    override fun onError(response: Response<BaseResp<CommonPagination<ShoppingCartDTO>>>) {
        super.onError(response)
        if (function != null) {
            // On error the callback gets an empty list rather than null, so callers handle failure
            // as "no items".
            function.invoke(arrayListOf())
        } else {
            presenter.view?.onError(ApiResponse("list-fail"))
        }
    }

    override fun onFinish() {
        super.onFinish()
        presenter.view?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<ShoppingCartDTO>>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        if (function != null) {
            // The callback path skips the cartLine parsing and totals, so its items keep whatever
            // data they arrived with.
            function.invoke(response.body()?.data?.list ?: arrayListOf())
        } else {
            val data = ApiResponse("list-success")
            val list = response.body()?.data?.list ?: arrayListOf()
            data.data = list
            list.forEach { item ->
                item.data = JsonUtils.fromJson(item.cartLine, DraftsDTO::class.java)
                // Total = sum of option amounts + machine unit price * machine quantity
                val optionAmount = item.data?.optionList?.fold(BigDecimal.ZERO) { acc, i -> acc.add(i.optionAmount ?: BigDecimal.ZERO) }
                    ?: BigDecimal.ZERO
                // For example, options of 10 and 5 with unit price 100 and quantity 2 give 15 +
                // 200 = 215. Any missing amount, price or quantity counts as zero.
                val lineAmount = (item.data?.machineUnitPrice ?: BigDecimal.ZERO)
                    .multiply(item.data?.machineQty?.toBigDecimal() ?: BigDecimal.ZERO)
                item.data?.totalAmount = optionAmount.add(lineAmount)
            }
            // The total row count defaults to 0 when the body or its pagination is absent.
            data.total = response.body()?.data?.total ?: 0
            presenter.view?.onSuccess(data)
        }
    }
}
