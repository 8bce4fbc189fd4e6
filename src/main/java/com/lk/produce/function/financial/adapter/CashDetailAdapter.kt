/*
 * Binds CashDTO rows for a cash-detail list. viewType picks the layout once at construction. On
 * each bind it also picks which text field fills the name and whether the icon is hidden. Income
 * and expenditure are printed in yuan with trailing zeros stripped.
 */
package com.lk.produce.function.financial.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.financial.entity.CashDTO
import app.common2.setFontText
import java.math.BigDecimal

/**
 * The layout is chosen only here, so a later setViewType changes the name field and the icon
 * handling but not the layout already passed to the base adapter.
 */
class CashDetailAdapter @JvmOverloads constructor(private var viewType: Int = 0) :
    BaseQuickAdapter<CashDTO, BaseViewHolder>(
        if (viewType == 2) R.layout.financial_need_recyclerview_item_cash_detail else R.layout.financial_item_cash_detail,
        null
    ) {
    override fun convert(holder: BaseViewHolder, item: CashDTO) {
        holder.getView<TextView>(R.id.name).text = when (viewType) {
            1, 3 -> item.classificationItem
            2 -> item.abstractStr
            else -> item.expenseDepartment
        }
        holder.getView<TextView>(R.id.income)
            .setFontText(false, "¥${(item.income ?: BigDecimal(0)).stripTrailingZeros().toPlainString()}")
        holder.getView<TextView>(R.id.out)
            .setFontText(false, "¥${(item.expenditure ?: BigDecimal(0)).stripTrailingZeros().toPlainString()}")
        if (viewType == 3 || viewType == 4) {
            // The icon is hidden only for types 3 and 4. No branch here sets it back to visible on
            // a recycled holder.
            holder.getView<ImageView>(R.id.iv).visibility = View.GONE
        }
    }

    fun setViewType(type: Int) {
        viewType = type
    }
}
