/*
 * Renders a profit table as an expandable tree of ProfitTable rows. The item type selects one of
 * four layouts, and every row shows its content text. Type 1 rows show expansion through the
 * arrow's selected state. Type 3 rows switch between up and down icons and hide the icon when they
 * have no children.
 */
package com.lk.produce.function.financial.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.financial.entity.ProfitTable

class ProfitTableAdapter : BaseMultiItemQuickAdapter<ProfitTable, BaseViewHolder>(null) {
    init {
        addItemType(0, R.layout.financial_item_profit_table_roots)
        addItemType(1, R.layout.financial_item_profit_table_leaf)
        addItemType(2, R.layout.financial_item_profit_table_root)
        addItemType(3, R.layout.financial_item_profit_table_second)
    }

    override fun convert(holder: BaseViewHolder, item: ProfitTable) {
        holder.getView<TextView>(R.id.tvContent).text = item.content
        // Types 0 and 2 get only their text.
        when (item.type) {
            1 -> {
                holder.getView<ImageView>(R.id.ivImgExpand).isSelected = item.isExpanded
            }

            3 -> {
                // INVISIBLE keeps the icon's space in the row, while a row with children shows it.
                holder.getView<ImageView>(R.id.ivImg).visibility =
                    if (item.children.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE

                holder.getView<ImageView>(R.id.ivImg)
                    .setImageResource(if (item.isExpanded) R.drawable.common_icon_top_selector else R.drawable.common_icon_down_selector)
            }
        }
    }
}
