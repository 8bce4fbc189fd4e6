/*
 * Lists an order's item entries, binding only each entry's erpItemName into tv_item_name of an
 * item_product_list row.
 */
package com.lk.produce.function.contract.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.contract.entity.OrderItemDTO

class ProductAdapter :
    BaseQuickAdapter<OrderItemDTO.OrderItemListDTO, BaseViewHolder>(R.layout.item_product_list) {

    override fun convert(holder: BaseViewHolder, item: OrderItemDTO.OrderItemListDTO) {
        holder.setText(R.id.tv_item_name, item.erpItemName)
    }
}
