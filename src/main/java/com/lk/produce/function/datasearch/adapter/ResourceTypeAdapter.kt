/*
 * Numbers each resource tag from its adapter position plus one, so position 0 shows "1.name",
 * followed by the tag's description below it.
 */
package com.lk.produce.function.datasearch.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.datasearch.entity.ResourceTagDTO

class ResourceTypeAdapter : BaseQuickAdapter<ResourceTagDTO, BaseViewHolder>(R.layout.item_resource_type) {
    override fun convert(holder: BaseViewHolder, item: ResourceTagDTO) {
        holder.setText(R.id.v_name, (holder.getAdapterPosition() + 1).toString() + "." + item.name)
        holder.setText(R.id.tvDes, item.description)
    }
}
