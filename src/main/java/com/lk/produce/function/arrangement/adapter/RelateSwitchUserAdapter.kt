/*
 * Lists related users grouped by department, with each group row holding a nested, wrapping
 * RecyclerView of user labels. The nested list is set up on the first bind of a row and only
 * refilled after that. Taps on a label's checkbox are passed on to the listener given at
 * construction. Each label shows the user name, a selected state and an unread badge.
 */
package com.lk.produce.function.arrangement.adapter

import app.common.UnreadBadgeHelper
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.RelateUserItem
import com.lk.produce.function.arrangement.entity.SwitchUserDTO
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * 任务关联人切换
 */
class RelateSwitchUserAdapter(val listener: OnItemChildClickListener?) : BaseQuickAdapter<RelateUserItem, BaseViewHolder>(
    R.layout.adapter_relate_user_item),LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: RelateUserItem) {
        holder.getView<TextView>(R.id.tv_department).text = item.department
        val rv = holder.getView<RecyclerView>(R.id.rv)

        // The adapter type check means the layout manager, spacing decoration and click forwarding
        // are added once per nested list; rebinding a recycled row only swaps the list.
        if (rv.adapter !is LabelAdapter) {
            val layoutManager = FlexboxLayoutManager(context)
            layoutManager.setFlexDirection(FlexDirection.ROW) //设置主轴排列方式
            layoutManager.setFlexWrap(FlexWrap.WRAP) //设置是否换行
            rv.layoutManager = layoutManager


            val dimension = context.resources.getDimensionPixelSize(R.dimen.dip_10)
            val decoration = FlexboxItemDecoration(context)
            // The drawable is used only for its size, leaving a dip_10 gap between labels.
            val drawable = GradientDrawable()
            drawable.setSize(dimension, dimension)
            decoration.setDrawable(drawable) //设置分割线drawable
            rv.addItemDecoration(decoration)

            val adapter = LabelAdapter()
            rv.adapter = adapter
            adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // The forwarded adapter and position are the inner LabelAdapter and the user's
                    // index in item.userList, not the group row.
                    listener?.onItemChildClick(adapter,view,position)
                }
            })
            adapter.setList(item.userList)
        } else {
            (rv.adapter as LabelAdapter).setList(item.userList)
        }
    }

    class LabelAdapter : BaseQuickAdapter<SwitchUserDTO, BaseViewHolder>(R.layout.adapter_label_checkbox_item) {

        init {
            addChildClickViewIds(R.id.checkbox)
        }

        override fun convert(holder: BaseViewHolder, item: SwitchUserDTO) {
            val tv = holder.getView<TextView>(R.id.checkbox)
            tv.text = item.userName
            // The selected state comes from localIsSelect on every bind, so the checkbox look
            // always follows the item.
            tv.isSelected = item.localIsSelect

            val unReadMarkView = holder.getView<TextView>(R.id.tv_mark)
            // The badge is hidden at a count of zero, and any other count is handed to
            // UnreadBadgeHelper.
            unReadMarkView.visibility = if (item.count == 0) View.GONE else View.VISIBLE
            UnreadBadgeHelper.bindUnreadCount(unReadMarkView, item.count)
        }
    }
}
