/*
 * Binds each filter option to a single text row, showing the option's provided label and marking
 * the row selected whenever the option's isSelect flag is set.
 */
package com.lk.produce.function.sale.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import com.github.gzuliyujiang.wheelview.contract.TextProvider

class  SaleAdapter : BaseQuickAdapter<CommonFilter,BaseViewHolder>(R.layout.item_sale) {
    override fun convert(holder: BaseViewHolder, item: CommonFilter) {
        val textView = holder.getView<TextView>(R.id.item_tv)
        // Items that do not implement TextProvider get null text, which leaves the row blank.
        textView.text = (item as? TextProvider)?.provideText()
        textView.isSelected = item.isSelect
    }
}
