/*
 * Shows filter options, with the rbItem marker visible only for selected items. Rows display
 * provideText unless filterType is 2, in which case the raw tonnage field is shown; a null
 * filterType takes the provideText path.
 */
package com.lk.produce.function.quotation.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.quotation.entity.FilterDTO

class FilterAdapter(val filterType: Int?) : BaseQuickAdapter<FilterDTO, BaseViewHolder>(R.layout.item_quotation_filter) {

    override fun convert(holder: BaseViewHolder, item: FilterDTO) {
        holder.setGone(R.id.rbItem, !item.isSelect)
        val tv = holder.getView<TextView>(R.id.tvName)
        if (filterType == null || filterType != 2) {
            tv.text = item.provideText()
        } else {
            tv.text = item.tonnage
        }
    }
}
