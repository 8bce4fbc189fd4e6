/*
 * Shows CommonFilter entries as text tags in a layout the caller chooses, copying each entry's
 * selection flag onto the title view's selected state.
 */
package com.lk.produce.function.financial.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter

/**
 * Whatever layout is passed must contain a TextView with id title for convert to bind.
 */
class FinancialDataAdapter(private val layoutResId: Int) :
    BaseQuickAdapter<CommonFilter, BaseViewHolder>(layoutResId, null) {
    override fun convert(holder: BaseViewHolder, item: CommonFilter) {
        val title = holder.getView<TextView>(R.id.title)
        title.text = item.title
        title.isSelected = item.isSelect
    }
}
