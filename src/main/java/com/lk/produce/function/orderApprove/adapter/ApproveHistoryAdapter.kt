/*
 * Shows approve history entries as rows with their creation time and creator. The LoadMoreModule
 * marker lets the hosting list use BaseQuickAdapter's load-more paging on this adapter.
 */
package com.lk.produce.function.orderApprove.adapter

import com.lk.produce.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.function.orderApprove.entity.ApproveHistoryDTO
import com.chad.library.adapter.base.module.LoadMoreModule

class ApproveHistoryAdapter : BaseQuickAdapter<ApproveHistoryDTO, BaseViewHolder>(R.layout.layout_approve_item), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ApproveHistoryDTO) {
        holder.setText(R.id.tvTime, item.createTm)
        holder.setText(R.id.tvPerson, item.creator)
    }
}
