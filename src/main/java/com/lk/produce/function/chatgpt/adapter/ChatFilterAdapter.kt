/*
 * Shows each filter's title and mirrors its isSelect flag onto the TextView's selected state on
 * every bind.
 */
package com.lk.produce.function.chatgpt.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter

class ChatFilterAdapter: BaseQuickAdapter<CommonFilter, BaseViewHolder>(R.layout.item_chat_filter) {

    override fun convert(helper: BaseViewHolder, item: CommonFilter) {
        helper.setText(R.id.tt_filter_text, item.title)
        val textView = helper.getView<TextView>(R.id.tt_filter_text)
        textView.isSelected = item.isSelect
    }
}
