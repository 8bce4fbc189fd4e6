/*
 * Binds each order history row with the order's update time and creator.
 */
package com.lk.produce.function.contract.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.contract.entity.OrderItemDTO

class OrderHistoryAdapter: BaseQuickAdapter<OrderItemDTO, BaseViewHolder>(R.layout.layout_order_history) {

    /**
     * Only these two fields are shown.
     */
    override fun convert(holder: BaseViewHolder, item: OrderItemDTO) {
        holder.setText(R.id.tvUpdateTime, item.updatedAt)
        holder.setText(R.id.tvUpdater, item.creator)
    }
}
