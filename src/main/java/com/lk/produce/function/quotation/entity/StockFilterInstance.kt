/*
 * Holds a process-wide current and staged stock filter. exChange promotes the staged one and
 * empties it, clear nulls both, and copyFilter swaps in filter serialised and parsed back.
 */
package com.lk.produce.function.quotation.entity

import app.common2.JsonUtils

object StockFilterInstance {
    var filter: ProductStockParam? = ProductStockParam()
    var tempFilter: ProductStockParam? = null

    fun clear() {
        filter = null
        tempFilter = null
    }

    fun exChange() {
        filter = tempFilter
        tempFilter = null
    }

    fun copyFilter() {
        filter = JsonUtils.fromJson(
            JsonUtils.toJson(filter),
            ProductStockParam::class.java
        )
    }
}
