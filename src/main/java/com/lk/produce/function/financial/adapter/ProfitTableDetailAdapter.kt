/*
 * Shows the ProfitTable tree in a detail form, with four layouts keyed by item type, but binds
 * only the content text, so no row shows expansion state. Type 2 reuses the leaf layout that
 * ProfitTableAdapter uses for type 1.
 */
package com.lk.produce.function.financial.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.financial.entity.ProfitTable

class ProfitTableDetailAdapter : BaseMultiItemQuickAdapter<ProfitTable, BaseViewHolder>(null) {
    init {
        addItemType(0, R.layout.financial_item_profit_table_roots)
        addItemType(
            1,
            R.layout.financial_item_profit_table_table_leaf
        )
        addItemType(2, R.layout.financial_item_profit_table_leaf)
        addItemType(3, R.layout.financial_item_profit_table_second)
    }

    override fun convert(holder: BaseViewHolder, item: ProfitTable) {
        // Every layout registered above must contain a TextView with id tvContent for this to
        // bind.
        holder.getView<TextView>(R.id.tvContent).text = item.content
    }
}
