/*
 * Binds district filter chips, each showing its selection state and name. An unread badge appears
 * only when the count is positive, and taps on the chip reach the child-click listener.
 */
package com.lk.produce.function.go.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.go.entity.GoEntity

import com.chad.library.adapter.base.module.LoadMoreModule

class SwitchFilterAdapter : BaseQuickAdapter<GoEntity, BaseViewHolder>(R.layout.item_go_switch),
    LoadMoreModule {

    init {
        addChildClickViewIds(R.id.item_switch_tv)
    }

    override fun convert(holder: BaseViewHolder, item: GoEntity) {
        // The selected state comes from the entity's isLocalSelect flag, so the code that handles
        // taps must update that flag and rebind.
        holder.getView<TextView>(R.id.item_switch_tv).setSelected(item.isLocalSelect)
        holder.getView<TextView>(R.id.item_switch_tv).setText(item.districtName)
        // A count of 0 or below hides the badge and leaves its text as it was.
        holder.setVisible(R.id.unread_tv, if (item.count > 0) true else false)
        if (item.count > 0) {
            holder.setText(R.id.unread_tv, item.count.toString())
        }
    }

}
