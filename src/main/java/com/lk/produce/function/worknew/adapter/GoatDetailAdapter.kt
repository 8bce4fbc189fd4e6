/*
 * Shows strings with a one-based index taken from the holder position, so position 0 shows "1.".
 */
package com.lk.produce.function.worknew.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R

class GoatDetailAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_new_work_goat_detail) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvDetail, item)
        //设置序号
        holder.setText(R.id.tvIndex, (holder.adapterPosition + 1).toString() + ".")
    }
}
