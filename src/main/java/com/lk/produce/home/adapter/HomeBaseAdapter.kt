package com.lk.produce.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.UnreadBadgeHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.home.entity.ItemHomeEntity

/**
 * The grid inside a home section: icon, name, description and the unread count of one item.
 * item_home_content also serves as the section row, so its header is hidden here.
 */
class HomeBaseAdapter(layoutResId: Int) : BaseQuickAdapter<ItemHomeEntity, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: ItemHomeEntity) {
        holder.getViewOrNull<View>(R.id.tvTitle)?.visibility = View.GONE
        holder.getViewOrNull<View>(R.id.home_item_lay)?.visibility = View.VISIBLE
        holder.setText(R.id.tv_title, item.name)
        holder.getViewOrNull<TextView>(R.id.tv_content)?.text = item.desc
        holder.getView<ImageView>(R.id.iv_item_pic).setImageResource(item.pic)
        val badge = holder.getViewOrNull<TextView>(R.id.tv_badge) ?: return
        val count = item.badgeCount ?: 0
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
        UnreadBadgeHelper.bindUnreadCount(badge, count)
    }
}
