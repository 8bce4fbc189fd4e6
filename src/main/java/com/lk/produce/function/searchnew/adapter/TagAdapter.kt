/*
 * Binds label entries into tags that show the text from provideText and show ll_other_view only
 * while the label is selected, hiding it otherwise so a recycled row resets.
 */
package com.lk.produce.function.searchnew.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.searchnew.entity.LabelDTO
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * 搜索标签适配器
 */
class TagAdapter :
    BaseQuickAdapter<LabelDTO, BaseViewHolder>(R.layout.item_search_tag), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, label: LabelDTO) {
        // 已选中
        holder.setGone(R.id.ll_other_view, !label.isSelect)
        // 名称
        val tvName: TextView = holder.getView(R.id.tv_label)
        tvName.text = label.provideText()
    }

}
