/*
 * Binds each grade group's name and count as text, and sets the whole row's selected state from
 * isSelect, so a state-list background can mark the chosen group.
 */
package com.lk.produce.function.datasearch.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.datasearch.entity.DataSearchEntity

class FileTypeAdapter : BaseQuickAdapter<DataSearchEntity.GradeGroupDTO, BaseViewHolder>(R.layout.item_datasearch_vop) {
    override fun convert(holder: BaseViewHolder, item: DataSearchEntity.GradeGroupDTO) {
        holder.setText(R.id.name, item.gradeName)
        holder.setText(R.id.num, item.num.toString())
        holder.itemView.setSelected(item.isSelect)
    }
}
