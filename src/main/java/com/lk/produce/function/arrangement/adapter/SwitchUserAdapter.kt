/*
 * Shows one row per department with its name and a wrapping set of user labels in a nested
 * RecyclerView. Each nested list is set up once per recycled holder, and later binds only swap its
 * data. A label click is stamped with the department id stored on the nested list, then forwarded
 * to the listener given to the outer adapter, so the listener learns both the department and the
 * user position.
 */
package com.lk.produce.function.arrangement.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.SwitchUserItem
import com.lk.produce.function.arrangement.entity.UserDtoDTo

import com.chad.library.adapter.base.listener.OnItemChildClickListener

import com.chad.library.adapter.base.module.LoadMoreModule

class SwitchUserAdapter(val listener: OnItemChildClickListener?) :
    BaseQuickAdapter<SwitchUserItem, BaseViewHolder>(R.layout.item_switch_user),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SwitchUserItem) {
        val tvDept = holder.getView<TextView>(R.id.tvDept)
        tvDept.text = item.name
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        // This is refreshed on every bind because the click callback below is created only once
        // per view. Reading the tag at click time keeps the department correct after the holder is
        // recycled.
        recyclerView.setTag(R.id.tag1, item.deptId)
        // Setup runs only for a fresh holder, so the layout manager, decoration and listener are
        // never added twice.
        if (recyclerView.adapter == null) {
            val manager = FlexboxLayoutManager(context)
            // 0 and 1 are Flexbox row direction and wrap, so labels run left to right and break
            // onto new lines.
            manager.setFlexDirection(0)
            manager.setFlexWrap(1)
            recyclerView.layoutManager = manager
            val space = context.resources.getDimensionPixelSize(R.dimen.dp_6)
            val itemDecoration = FlexboxItemDecoration(context)
            // An empty drawable of this size acts only as spacing between labels, both across and
            // down.
            val drawable = GradientDrawable()
            drawable.setSize(space, space)
            itemDecoration.setDrawable(drawable)
            recyclerView.addItemDecoration(itemDecoration)
            val labelAdapter: BaseQuickAdapter<UserDtoDTo, BaseViewHolder> = LabelAdapter()
            recyclerView.adapter = labelAdapter
            labelAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // Tag the clicked label with its department before passing the click on
                    view.setTag(R.id.tag1, recyclerView.getTag(R.id.tag1))
                    if (listener != null) listener.onItemChildClick(adapter, view, position)
                }
            })
            labelAdapter.setList(item.userDto)
        } else {
            // Only LabelAdapter is installed above, so the cast holds for this view.
            val labelAdapter = recyclerView.adapter as LabelAdapter
            labelAdapter.setList(item.userDto)
        }
    }

    class LabelAdapter :
        BaseQuickAdapter<UserDtoDTo, BaseViewHolder>(R.layout.item_switch_label) {
        init {
            // The label text is the only child view whose clicks reach the listener.
            addChildClickViewIds(R.id.tvLabel)
        }

        override fun convert(holder: BaseViewHolder, item: UserDtoDTo) {
            val textView = holder.getView<TextView>(R.id.tvLabel)
            textView.text = item.name
            // Setting the view's selected state lets state-dependent backgrounds or colors mark
            // chosen users.
            textView.isSelected = item.isSelect
        }
    }
}
