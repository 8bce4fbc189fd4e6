/*
 * Renders the bottom operation buttons, each with a title, an icon, an optional left divider and a
 * background tinted by its selected state.
 */
package com.lk.produce.function.orderApprove.adapter

import com.lk.produce.R
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.function.orderApprove.entity.ApproveOptDTO

class ApproveOptAdapter : BaseQuickAdapter<ApproveOptDTO, BaseViewHolder>(R.layout.layout_item_bottom2) {

    override fun convert(holder: BaseViewHolder, item: ApproveOptDTO) {
        holder.setText(R.id.tvName, item.title)
        holder.setImageResource(R.id.imgIcon, item.drawableId)
        holder.setVisible(R.id.tvDividerLeft, item.showDivide)
        // The first button never shows the left divider, whatever showDivide says, so no divider
        // appears before the leftmost item.
        if(holder.adapterPosition == 0){
            holder.getView<View>(R.id.tvDividerLeft).visibility = View.GONE
        }
        holder.getView<LinearLayout>(R.id.llItem).apply {
            // mutate gives this row its own drawable state, so changing the color does not affect
            // other views sharing the same background resource. If the background is not a
            // GradientDrawable, the safe cast yields null and the background is cleared.
            background = (background?.mutate() as? GradientDrawable)?.apply {
                setColor(
                    Color.parseColor(
                        if (item.isSelected) "#4297f5" else "#c1c2c5"
                    )
                )
            }
        }

    }
}
