/*
 * Renders a two-level group list of FilterDTO rows. Parents, flagged by localIsParent, get a bold
 * name, a red count badge and an up or down arrow following localExpanded. Children are indented
 * and get a blue badge. Selection shows as a background strip and blue name text. Nothing here
 * changes these flags; the adapter only reflects them on each bind.
 */
package com.lk.produce.function.quotation.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.quotation.entity.FilterDTO

class GroupAdapter(data: MutableList<FilterDTO>) :
    BaseQuickAdapter<FilterDTO, BaseViewHolder>(R.layout.item_group, data) {
    override fun convert(holder: BaseViewHolder, item: FilterDTO) {
        val tvGroupName = holder.getView<TextView>(R.id.tvName)
        val vSelect = holder.getView<View>(R.id.vSelect)
        if (item.isSelect) {
            vSelect.setBackgroundResource(R.color.bg_group_selected)
        } else {
            vSelect.background = null
        }
        tvGroupName.text = item.groupName
        tvGroupName.paint.isFakeBoldText = item.localIsParent
        if (item.isSelect) {
            tvGroupName.setTextColor(tvGroupName.context.resources.getColor(R.color.text_3E62CF))
        } else {
            tvGroupName.setTextColor(tvGroupName.context.resources.getColor(R.color.text_33))
        }

        val tvNumChild = holder.getView<TextView>(R.id.tvNumChild)
        // A count of zero hides the badge, and any other value is shown as its number.
        tvNumChild.visibility = if (item.num == 0) View.GONE else View.VISIBLE
        tvNumChild.text = "${item.num}"
        // mutate() gives this row its own drawable state, so recoloring one badge does not tint
        // others that share the background. The cast expects the layout's badge background to be a
        // GradientDrawable.
        val bg = tvNumChild.background.mutate()
        (bg as GradientDrawable).setColor(
            if (item.localIsParent) context.getColor(R.color.red_F44C4C) else context
                .getColor(R.color.x_75A3FF))

        tvNumChild.background = bg

        // setGone hides rlOption exactly when hasOption equals 1; null or any other value keeps it
        // visible.
        holder.setGone(
            R.id.rlOption,
            item.hasOption != null && item.hasOption == 1)


        // Requests a new layout after the bold flag changes, since setting the paint directly does
        // not request one on its own.
        holder.getView<View>(R.id.tvName).requestLayout()

        (holder.getView<ImageView>(R.id.ivShow)).visibility =
            if (item.localIsParent) View.VISIBLE
            else View.GONE

        if (item.localIsParent) {
            if (item.localExpanded) {
                (holder.getView<ImageView>(R.id.ivShow)).setImageResource(R.drawable.up)
            } else {
                (holder.getView<ImageView>(R.id.ivShow)).setImageResource(R.drawable.down)
            }
        }

        var vTag = holder.getView<View>(R.id.vTag)
        var vTagLayoutParams = holder.getView<View>(R.id.vTag).layoutParams as ViewGroup.MarginLayoutParams
        // Children are indented by the dp_37 dimension, and parents sit flush at a margin of 0.
        vTagLayoutParams.leftMargin =
            if (item.localIsParent) 0
            else context.resources.getDimensionPixelSize(R.dimen.dp_37)
        vTag.layoutParams = vTagLayoutParams
    }


}
