/*
 * Shows pending approvals as one mixed list. Rows with localType 1 are section titles showing
 * approveName, and other rows are order cards with number, item, node, sign type and dates.
 */
package com.lk.produce.function.orderApprove.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.orderApprove.entity.PendingOrderDTO

/**
 * Starts with no data; rows arrive later through the adapter's list methods.
 */
class PendingOrderAdapter: BaseMultiItemQuickAdapter<PendingOrderDTO, BaseViewHolder>(null) {
    override fun convert(holder: BaseViewHolder, item: PendingOrderDTO) {
        // convert branches on localType, so it must agree with the item type that picked the
        // layout registered below.
        if (item.localType == 1){
            holder.setText(R.id.tvApproveTitle,item.approveName)
        }else{
            holder.setText(R.id.tvOrderNo,item.orderNo)
            holder.setText(R.id.tvType,item.itemName)
            holder.setText(R.id.tvTitle,item.nodeName)
            // type 1 is shown as 或签 (any one approver signs), as the process nodes read it; any
            // other value as 并签.
            holder.setText(R.id.tvApproveProcess,if (item.type == 1) "或签" else "并签")
            holder.setText(R.id.tvProductDate,item.productDate)
            holder.setText(R.id.tvDueDate,item.estimatedDate)
        }
    }

    init {
        // Type 1 maps to the title layout and type 0 to the detail layout; no layout is registered
        // for other types.
        addItemType(1,R.layout.item_approve_title)
        addItemType(0,R.layout.item_approve_order_detail)
    }

}
