/*
 * Reuses StockAdapter with its constructor flag fixed to false.
 */
package com.lk.produce.function.quotation.adapter

import com.lk.produce.function.orderApprove.adapter.StockAdapter

class ProductStockAdapter : StockAdapter(false)
