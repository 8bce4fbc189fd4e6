/*
 * Binds each StandardDTO to a row by writing its name followed by a full-width colon into one text
 * view and its value into another.
 */
package com.lk.produce.function.quotation.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.quotation.entity.StandardDTO

class StandardAdapter : BaseQuickAdapter<StandardDTO, BaseViewHolder>(R.layout.item_quotation_machine) {
    override fun convert(holder: BaseViewHolder, item: StandardDTO) {
        holder.setText(R.id.tvName, item.name + "：")
        holder.setText(R.id.tvValue, item.value)
    }
}
