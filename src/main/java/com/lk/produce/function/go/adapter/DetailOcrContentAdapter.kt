/*
 * Lists plain strings, each shown with its 1-based position.
 */
package com.lk.produce.function.go.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R

class DetailOcrContentAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // adapterPosition is 0-based, so 1 is added to number the rows from 1.
        holder.setText(R.id.item_check_index_tv, "${holder.adapterPosition + 1}")
        holder.setText(R.id.item_content_tv, item)
    }

}
