/*
 * Binds approval record rows: the status code becomes a colored label, followed by the comment,
 * node name, approver and approve time. machineMode changes only the label for status 2.
 */
package com.lk.produce.function.orderApprove.adapter

import com.lk.produce.R
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.function.orderApprove.entity.ApproveRecordDTO

/**
 * machineMode is mutable, but rows already bound keep their old label until they are bound again.
 */
class ApproveRecordAdapter(var machineMode: Boolean = false) :
    BaseQuickAdapter<ApproveRecordDTO.ApproveRecordListDTO, BaseViewHolder>(R.layout.layout_approve_record_item) {

    override fun convert(holder: BaseViewHolder, item: ApproveRecordDTO.ApproveRecordListDTO) {
        val stateView = holder.getView<TextView>(R.id.tvState)
        // A null status counts as 0. Codes outside the listed ones set neither text nor color, so
        // a recycled view keeps its previous label.
        when (item.status ?: 0) {

            0 -> {
                stateView.setTextColor(stateView.context.getColor(R.color.color_11))
                stateView.text = "新建"
            }

            1 -> {
                stateView.setTextColor(stateView.context.getColor(R.color.color_FFA411))
                stateView.text = "审批中"
            }

            2 -> {
                stateView.setTextColor(stateView.context.getColor(R.color.color_228DE6))
                stateView.text = if (machineMode) "出机中" else "生产中"
            }

            3 -> {
                stateView.setTextColor(stateView.context.getColor(R.color.color_FF2C2C))
                stateView.text = "审批驳回"
            }

            4 -> {
                stateView.setTextColor(stateView.context.getColor(R.color.color_ADADAD))
                stateView.text = "审批撤销"
            }

            5 -> {
                stateView.setTextColor(stateView.context.getColor(R.color.color_ADADAD))
                stateView.text = "删除"
            }

            6 -> {
                stateView.setTextColor(stateView.context.getColor(R.color.color_ADADAD))
                stateView.text = "审批中止"
            }

            10 -> {
                stateView.setTextColor(stateView.context.getColor(R.color.color_ADADAD))
                stateView.text = "已取消"
            }

            11 -> {
                stateView.setTextColor(stateView.context.getColor(R.color.color_228DE6))
                stateView.text = "出机完成"
            }

            else -> {
            }
        }
        holder.setText(R.id.tvComment, item.comments)
        holder.setText(R.id.tvNode, item.nodeName)
        holder.setText(R.id.tvName, item.approverName)
        // The approve time is written into the tvType view.
        holder.setText(R.id.tvType, item.approveTime)
    }
}
