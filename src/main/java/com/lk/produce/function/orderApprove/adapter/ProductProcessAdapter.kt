/*
 * Renders each requirement node of an approval process as a step, with a coloured bar, a status
 * icon, and the node name followed by a grey sign-type suffix. Each step also holds a nested
 * flexbox list of approvers backed by NameAdapter. The node whose nodeId equals currentNode's
 * nextNodeId is the current one: it is shown green and its nested adapter is put in edit mode.
 * Child clicks from the nested chips are handed to this adapter's own child-click listener.
 */
package com.lk.produce.function.orderApprove.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.orderApprove.entity.ApproveProcessDTO

class ProductProcessAdapter(var currentNode:ApproveProcessDTO.ApprovalRequirementDTO?): BaseQuickAdapter<ApproveProcessDTO.RequirementNodeListDTO, BaseViewHolder>(R.layout.item_approve_product_process) {

    override fun convert(holder: BaseViewHolder, item: ApproveProcessDTO.RequirementNodeListDTO) {
        val isMultiSignature = item.requirementNode.type == 1 //是否为或签
        // With currentNode null the left side is null, so no node with a non-null nodeId counts as
        // current.
        val isCurrentNode =  currentNode?.nextNodeId == item.requirementNode.nodeId
        val topView = holder.getView<View>(R.id.vTop)
        val bgColor = if (isCurrentNode) R.color.color_09AB33 else R.color.color_b2b2b2
        topView.setBackgroundColor(context.getColor(bgColor))
        // For statuses [2, null], a 或签 node is finished (any) but a 并签 node is not (all). all is
        // true on an empty list, so a non-current 并签 node with no approvers counts as finished.
        val isFinish = !isCurrentNode && if (isMultiSignature) item.approverList.any { it.status == 2 } else  item.approverList.all { it.status == 2 }
        val iconRes = if (isFinish) R.drawable.approval_completed else R.drawable.bga7a7a7_oval_shape
        holder.getView<ImageView>(R.id.ivIcon).setImageResource(iconRes)
        // The current node shows the grey oval, a finished node the completed icon, and all other
        // nodes no icon.
        holder.setVisible(R.id.ivIcon,isCurrentNode || isFinish)
        // A null node name falls back to empty, so only the suffix shows.
        val spannableName = SpannableStringBuilder(item.requirementNode?.nodeName?: "")
        val spannableType = SpannableString(if (isMultiSignature) "（或签）" else "（并签）")
        spannableType.setSpan(ForegroundColorSpan(context.getColor(R.color.color_999)), 0, spannableType.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableName.append(spannableType)
        holder.setText(R.id.tvNodeName,spannableName)

        //审核人
        val recyclerView = holder.getView<RecyclerView>(R.id.rvApproveName)
        // Recycled holders keep their nested adapter, so the layout manager and adapter are built
        // only on first bind; later binds reuse them.
        if (recyclerView.adapter !is NameAdapter){
            val flexboxLayoutManager = FlexboxLayoutManager(context).apply {
                // Row direction with wrapping lets the name chips flow onto several lines.
                setFlexDirection(0)
                setFlexWrap(1)
            }
            recyclerView.layoutManager = flexboxLayoutManager
            val adapter = NameAdapter(isCurrentNode)
            // The listener is read once, here, so a listener set on this adapter after a holder
            // first binds never reaches that holder's chips.
            adapter.setOnItemChildClickListener(getOnItemChildClickListener())
            recyclerView.adapter = adapter
            // A finished node lists only approved chips; for example, a 或签 node with statuses [2,
            // 1, null] shows a single chip.
            adapter.setList(if (isFinish) item.approverList?.filter { it.status == 2 } else item.approverList)
        }else{
            val adapter = recyclerView.adapter as NameAdapter
            // Set before setList so the rebound chips use the new flag.
            adapter.editMode = isCurrentNode
            adapter.setList(if (isFinish) item.approverList?.filter { it.status == 2 } else item.approverList)
        }
    }
}
