/*
 * Binds ContentHolder items to a single-label row, writing each item's content into
 * tv_label_title; the row layout can be swapped through the constructor.
 */
package com.lk.produce.core.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import content.ContentHolder

class CommonLabelAdapter<T : ContentHolder>(
    var layoutResId: Int = R.layout.item_emp_label
) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: T) {
        holder.getView<TextView>(R.id.tv_label_title).text = item.content
    }
}
