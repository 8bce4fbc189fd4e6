/*
 * Binds inventory detail records to order rows that show only order number, creator and creation
 * time, all read from the nested order object.
 */
package com.lk.produce.function.inventory.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.inventory.entity.InventoryDetailEntity

class InventoryOrderAdapter : BaseQuickAdapter<InventoryDetailEntity, BaseViewHolder>(R.layout.item_inventory_order),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: InventoryDetailEntity) {
        holder.getView<TextView>(R.id.order_no).run {
            // Each field reads through a safe call, so a record without lkProductOrder binds null
            // to all three views.
            text = item.lkProductOrder?.orderNo
        }
        holder.getView<TextView>(R.id.creator).run {
            text = item.lkProductOrder?.creator
        }
        holder.getView<TextView>(R.id.create_time).run {
            text = item.lkProductOrder?.createTm
        }
    }

}
