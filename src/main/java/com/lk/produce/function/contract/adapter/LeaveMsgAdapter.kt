/*
 * Binds a threaded message list where each row shows a fixed round avatar, the author, the text
 * and the date. Each row holds its replies in a nested RecyclerView driven by another
 * LeaveMsgAdapter, so the nesting goes as deep as the children data does.
 */
package com.lk.produce.function.contract.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.RecyclerDividers
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.contract.entity.LeaveMsgDTO
import com.bumptech.glide.load.resource.bitmap.CircleCrop

class LeaveMsgAdapter : BaseQuickAdapter<LeaveMsgDTO, BaseViewHolder>(R.layout.item_leave_msg) {

    init {
        // Taps on the reply button are reported through the item child click listener set on this
        // adapter.
        addChildClickViewIds(R.id.replyTV)
    }

    override fun convert(holder: BaseViewHolder, item: LeaveMsgDTO) {
        val head = holder.getView<ImageView>(R.id.headIV)
        Glide.with(head).load(R.drawable.ic_person).transform(CircleCrop()).into(head)
        holder.setText(R.id.nameTV, item.creator)
        holder.setText(R.id.contentTV, item.message)
        holder.setText(R.id.dateTV, item.createdAt)

        // Any nonzero isReplied hides the reply button.
        holder.setVisible(R.id.replyTV, item.isReplied == 0)
        val child = holder.getView<RecyclerView>(R.id.subMsgRV)

        // Clicks on the nested reply list are forwarded as a child click of this item
        RecyclerDividers.setClickListener(child) { v: View ->
            getOnItemChildClickListener()?.onItemChildClick(this, child, holder.adapterPosition)
        }

        // The nested adapter and layout manager are created once per recycled holder, and later
        // binds only swap the list of replies.
        if (child.adapter !is LeaveMsgAdapter) {
            child.layoutManager = LinearLayoutManager(context)
            child.adapter = LeaveMsgAdapter()
            (child.adapter as LeaveMsgAdapter).setList(item.children)
        } else {
            (child.adapter as LeaveMsgAdapter).setList(item.children)
        }
    }
}
