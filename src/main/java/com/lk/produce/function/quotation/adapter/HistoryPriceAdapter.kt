/*
 * Shows one historical price record per row: customer name and number, order number, item name,
 * order date, and the pre-tax and after-tax unit prices. Both prices are formatted by
 * AppUtils.formatPrice with both flags true. LoadMoreModule lets the list append further pages.
 */
package com.lk.produce.function.quotation.adapter

import app.common2.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.quotation.entity.HistoryPriceDTO
import com.chad.library.adapter.base.module.LoadMoreModule

class HistoryPriceAdapter :
    BaseQuickAdapter<HistoryPriceDTO, BaseViewHolder>(R.layout.item_history_price),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: HistoryPriceDTO) {
        holder.setText(R.id.tvCustomer, item.customerName)
        holder.setText(R.id.tvNum, item.customerNo)
        holder.setText(R.id.tvBindNo, item.orderNo)
        // itemName is shown in the tvCustomerNo view, so the view ids don't match the fields they
        // hold.
        holder.setText(R.id.tvCustomerNo, item.itemName)
        holder.setText(R.id.tvPrePrice, AppUtils.formatPrice(item.preTaxUnitPrice, true, true))
        holder.setText(R.id.tvAfterPrice, AppUtils.formatPrice(item.aftTaxUnitPrice, true, true))
        holder.setText(R.id.tvTime, item.orderDate)
    }
}
