/*
 * Renders one approver of an approval node as a name chip. Its background, enabled state, time
 * label and delete icon come from the approver's status, the editMode flag and whether the
 * approver is the logged-in user.
 */
package com.lk.produce.function.orderApprove.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.orderApprove.entity.ApproveProcessDTO

class NameAdapter(var editMode: Boolean = false): BaseQuickAdapter<ApproveProcessDTO.ApproverListDTO, BaseViewHolder>(R.layout.item_approve_product_process_name) {

    init {
        // Clicks on the chip go to whatever child-click listener the owning adapter passes in.
        addChildClickViewIds(R.id.tvApproveName)
    }

    override fun convert(holder: BaseViewHolder, item: ApproveProcessDTO.ApproverListDTO) {
        holder.setText(R.id.tvApproveName,item.username)
        // Hidden on every bind because holders are recycled; only an approved row that has a time
        // shows it again.
        holder.setGone(R.id.tvTime,true)
        val tvApproveName = holder.getView<TextView>(R.id.tvApproveName)

        // Branches are tried in order, so status 2 or 3 wins over editMode: a status 3 row in edit
        // mode still gets the red, disabled chip.
        when{
            item.status == 2 ->{
                tvApproveName.isEnabled = false
                tvApproveName.setBackgroundResource(R.drawable.bg_corner14_pressed)
                if (!item.approveTime.isNullOrEmpty()){
                    holder.setVisible(R.id.tvTime,true)
                    holder.setText(R.id.tvTime,item.approveTime)
                }
            }
            item.status == 3 ->{
                tvApproveName.isEnabled = false
                tvApproveName.setBackgroundResource(R.drawable.bg_red_r14)
            }
            editMode || item.status == 1 -> {
                // Only the user's own row with no status yet is clickable, so even their own
                // status 1 row stays disabled.
                tvApproveName.isEnabled = item.userId == LoginHelper.userId && item.status == null
                tvApproveName.setBackgroundResource(R.drawable.bg_corner14)
            }
            else -> {
                tvApproveName.isEnabled = false
                tvApproveName.setBackgroundResource(R.drawable.bg_corner14_2)
            }
        }
        // Since enabled already requires the user match, the delete icon appears only on a chip
        // enabled by the branch above.
        holder.setVisible(R.id.ivDelete,item.userId == LoginHelper.userId && tvApproveName.isEnabled )
    }
}
