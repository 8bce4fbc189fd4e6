/*
 * Binds each CommonFilter to a list row, putting its title in tv_title and mirroring its isSelect
 * flag as the view's selected state.
 */
package com.lk.produce.util

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter

class FilterAdapter(layoutResId: Int, data: MutableList<CommonFilter>?) :
    BaseQuickAdapter<CommonFilter, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: CommonFilter) {

        holder.getView<TextView>(R.id.tv_title).apply {

            text = item.title
            isSelected = item.isSelect
        }
    }

}
