/*
 * Binds filter entries to category titles, marking the selected one with fake-bold text and a
 * highlight background.
 */
package com.lk.produce.function.inventory.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter

class StockCategoryAdapter : BaseQuickAdapter<CommonFilter, BaseViewHolder>(R.layout.item_stock_category) {

    override fun convert(holder: BaseViewHolder, item: CommonFilter) {
        holder.getView<TextView>(R.id.category_title).run {
            paint.isFakeBoldText = item.isSelect
            text = item.title
            if (item.isSelect) {
                setBackgroundResource(R.color.stock_category_selected)
            } else {
                // The background must be cleared here because rows are recycled and would
                // otherwise keep a previously selected row's highlight.
                background = null
            }
        }
    }

}
