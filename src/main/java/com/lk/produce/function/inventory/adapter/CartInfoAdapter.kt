/*
 * Binds each cart entry to a row showing its name, stock, chosen quantity and price, and enables
 * the plus and minus buttons from those numbers.
 */
package com.lk.produce.function.inventory.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import app.common2.setFontText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.inventory.entity.InventoryEntity
import java.math.BigDecimal

class CartInfoAdapter : BaseQuickAdapter<InventoryEntity, BaseViewHolder>(R.layout.item_cart_info), LoadMoreModule {

    init {
        // Registering plus and minus sends their taps to the owner's item-child click listener
        // instead of the row click.
        addChildClickViewIds(R.id.plus, R.id.minus)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: InventoryEntity) {
        holder.getView<TextView>(R.id.cart_product_name).run {
            text = item.productName
        }
        holder.getView<TextView>(R.id.storage_count).run {
            setFontText(this, false, "库存 ${item.count}")
        }
        holder.getView<TextView>(R.id.product_count).run {
            setFontText(this, false, "${item.productCount}")
        }
        holder.getView<TextView>(R.id.cart_price).run {
            // A null price shows as 0, and stripTrailingZeros with toPlainString drops trailing
            // zeros without scientific notation: 12.50 shows as 12.5 and 100 as 100.
            setFontText(this, true, "¥ ${(item.price ?: BigDecimal(0)).stripTrailingZeros().toPlainString()}")
        }
        holder.getView<ImageView>(R.id.plus).run {
            // Plus stays enabled only while the chosen quantity is below the stock count, so with
            // count 3 it turns off at quantity 3; minus turns off at 0.
            isEnabled = item.productCount.toInt() < item.count
        }
        holder.getView<ImageView>(R.id.minus).run {
            isEnabled = item.productCount.toInt() > 0
        }
    }

}
