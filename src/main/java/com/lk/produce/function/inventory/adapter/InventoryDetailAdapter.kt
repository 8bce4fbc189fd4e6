/*
 * Binds order records to rows: order number, creator, creation time and total amount come from the
 * nested order object, and a collect icon marks records that have settle entries.
 */
package com.lk.produce.function.inventory.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common2.setFontText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.inventory.entity.InventoryDetailEntity
import java.math.BigDecimal

class InventoryDetailAdapter : BaseQuickAdapter<InventoryDetailEntity, BaseViewHolder>(R.layout.item_inventory_detail),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: InventoryDetailEntity) {
        holder.getView<TextView>(R.id.order_no).run {
            // Each order field reads through a safe call, so a record without lkProductOrder binds
            // null to the text views.
            text = item.lkProductOrder?.orderNo
        }
        holder.getView<TextView>(R.id.creator).run {
            text = item.lkProductOrder?.creator
        }
        holder.getView<TextView>(R.id.create_time).run {
            text = item.lkProductOrder?.createTm
        }
        holder.getView<TextView>(R.id.total_amount).run {
            // A missing order or amount shows as ¥0, and trailing zeros are stripped, so 25.00
            // shows as ¥25.
            setFontText(this, false, "¥${(item.lkProductOrder?.toatlAmount ?: BigDecimal(0)).stripTrailingZeros().toPlainString()}")
        }
        holder.getView<ImageView>(R.id.collect).run {
            // The icon is hidden when lkProductSettle is null or empty and shown otherwise. Both
            // states are set because recycled rows would otherwise keep the previous row's
            // visibility.
            visibility = if (item.lkProductSettle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

}
