/*
 * Binds message-center rows: an unread marker, a round avatar, an optional message line, and a
 * nickname line whose wording depends on the message type. Types 2 and 4 are comments and also
 * show the comment text. Type 3 is a goal change, and any other type clears the nickname.
 * Load-more paging comes from LoadMoreModule.
 */
package com.lk.produce.function.arrangement.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.MsgCenterDTO
import com.chad.library.adapter.base.module.LoadMoreModule

class MsgCenterAdapter : BaseQuickAdapter<MsgCenterDTO, BaseViewHolder>(R.layout.adapter_msg_center_item),
    LoadMoreModule{

    override fun convert(holder: BaseViewHolder, item: MsgCenterDTO) {
        // The marker is visible unless status is exactly 1, so a null status shows it too.
        holder.setVisible(R.id.vw_statue, item.status == null || item.status != 1)
        val avatar = holder.getView<ImageView>(R.id.iv_avatar)
        Glide.with(avatar).load(item.portraitUrl).circleCrop()
            .into(avatar)

        val descView = holder.getView<TextView>(R.id.tv_des)
        // The line is hidden first and shown only for a non-empty msg, so a recycled row never
        // keeps an earlier message.
        descView.visibility = View.GONE
        if (!TextUtils.isEmpty(item.msg)) {
            descView.text = item.msg
            descView.visibility = View.VISIBLE
        }

        holder.setVisible(R.id.tv_comment_content, false)
        if (item.type == 2 || item.type == 4) {
            val nickText = SpannableStringBuilder(item.creator)
            // Colour and bold cover only the creator name; SPAN_EXCLUSIVE_EXCLUSIVE keeps the
            // appended phrase plain.
            nickText.setSpan(ForegroundColorSpan(context.getColor(R.color.color_0BC7A7)), 0, nickText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            nickText.setSpan(StyleSpan(Typeface.BOLD), 0, nickText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Type 2 reads as commented on your daily report, type 4 as commented on the goal.
            nickText.append(if (item.type == 2) "评论了您的日报" else "评论了目标")
            holder.setText(R.id.tv_nickName,nickText)
            holder.setVisible(R.id.tv_comment_content, true)
            // A null comment leaves just the reply prefix.
            holder.setText(R.id.tv_comment_content,"${"回复："}${if (item.comment == null) "" else item.comment}")
            holder.setText(R.id.tv_date,item.createTm)
        } else if (item.type == 3) {
            val nickText = SpannableStringBuilder(item.creator)
            nickText.setSpan(ForegroundColorSpan(context.getColor(R.color.color_0BC7A7)), 0, nickText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            nickText.setSpan(StyleSpan(Typeface.BOLD), 0, nickText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            nickText.append("创建的目标已变更")
            holder.setText(R.id.tv_nickName,nickText)
            holder.setText(R.id.tv_date,item.createTm)
        } else {
            holder.setText(R.id.tv_nickName, "")
            holder.setText(R.id.tv_date,item.createTm)
        }
    }
}
