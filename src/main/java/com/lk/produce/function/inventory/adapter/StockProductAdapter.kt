/*
 * Binds stock entries to product rows with name, model text, stock label and price, and styles the
 * cart button from the stock quantity.
 */
package com.lk.produce.function.inventory.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import app.common2.setFontText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.inventory.entity.InventoryEntity
import java.math.BigDecimal

class StockProductAdapter : BaseQuickAdapter<InventoryEntity, BaseViewHolder>(R.layout.item_stock_product) {

    init {
        // Registering the cart button sends its taps to the item-child listener of whoever owns
        // this adapter.
        addChildClickViewIds(R.id.cart)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: InventoryEntity) {
        holder.getView<TextView>(R.id.product_name).run {
            text = item.productName
        }
        holder.getView<TextView>(R.id.product_model).run {
            // Line breaks in remark become spaces, so a multi-line remark reads as one run of
            // text.
            text = item.remark.replace("\n", " ")
        }
        holder.getView<ImageView>(R.id.cart).run {
            val drawableRes: Int
            // With productCount 0 or less the cart button gets the grey background and grey plus
            // icon, and any positive count gets the blue background and white icon. Both branches
            // set both resources so a recycled row never keeps the other state.
            if (item.productCount.toInt() <= 0) {
                setBackgroundResource(R.drawable.shape_grey)
                drawableRes = R.drawable.icon_plus_grey
            } else {
                setBackgroundResource(R.drawable.shape_blue)
                drawableRes = R.drawable.icon_plus_white
            }
            setImageResource(drawableRes)
        }
        holder.getView<TextView>(R.id.count).run {
            setFontText(this, false, "库存 ${item.productCount}")
        }
        holder.getView<TextView>(R.id.price).run {
            // A null price shows as 0, with trailing zeros stripped.
            setFontText(this, true, "¥ ${(item.price ?: BigDecimal(0)).stripTrailingZeros().toPlainString()}")
        }
    }

}
