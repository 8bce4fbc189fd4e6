/*
 * Lists chat sessions by remark and routes long presses on the whole row and taps on the more icon
 * to the adapter's child listeners. The row background is the rounded white shape when the session
 * is locally selected and plain white otherwise.
 */
package com.lk.produce.function.chatgpt.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.chatgpt.entity.ChatSessionDTO

class SessionAdapter : BaseQuickAdapter<ChatSessionDTO, BaseViewHolder>(R.layout.item_session_list){
    init {
        addChildLongClickViewIds(R.id.item_root)
        addChildClickViewIds(R.id.more_iv)
    }

    override fun convert(helper: BaseViewHolder, item: ChatSessionDTO) {
        helper.setText(R.id.tt_title, item.remark)
        val root = helper.getView<View>(R.id.item_background)
        root.setBackgroundResource(
            if (item.isLocalSelected) {
                R.drawable.shape_radius_white_1
            } else {
                R.color.color_white
            }
        )
    }
}
