/*
 * Binds the settle entries nested in an inventory detail record to rows of product name, count
 * label and price.
 */
package com.lk.produce.function.inventory.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import app.common2.setFontText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.inventory.entity.InventoryDetailEntity
import java.math.BigDecimal

class InventoryDetailPopAdapter : BaseQuickAdapter<InventoryDetailEntity.LkProductSettleDTO, BaseViewHolder>(R.layout.item_product_in_inventory),
    LoadMoreModule {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: InventoryDetailEntity.LkProductSettleDTO) {
        holder.getView<TextView>(R.id.product_name).run {
            text = item.productName
        }
        holder.getView<TextView>(R.id.count).run {
            setFontText(this, false, "数量 ${item.count}")
        }
        holder.getView<TextView>(R.id.price).run {
            // A null price shows as 0, and trailing zeros are dropped without scientific notation,
            // so 8.50 becomes 8.5 and 10 stays 10.
            setFontText(this, true, "¥ ${(item.price ?: BigDecimal(0)).stripTrailingZeros().toPlainString()}")
        }
    }

}
