/*
 * Binds a list of case groups, each drawn as a header with the group's name and item count, and a
 * nested list of its items that is shown only while the group's expanded flag is set. The nested
 * adapter is created on the first expanded bind of a row and kept on that row's RecyclerView, so
 * later binds only swap its list. A click on a nested item is passed to this adapter's item click
 * listener. The listener gets the nested RecyclerView as its view and the position inside the
 * group. The outer mode value picks the play icon drawn on every item.
 */
package com.lk.produce.function.video_case.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.chad.library.adapter.base.module.LoadMoreModule
import p8.CaseGroup
import p8.CaseItem

/**
 * mode is read by the inner adapter each time an item is bound, so after changing it the nested
 * lists must be rebound before the icon changes.
 */
class CaseAdapter(var mode: Int) :
    BaseQuickAdapter<CaseGroup, BaseViewHolder>(R.layout.adapter_common_case),
    LoadMoreModule {

    init {
        // Taps on content_box are reported through the child click listener registered for this
        // id.
        addChildClickViewIds(R.id.content_box)
    }

    override fun convert(holder: BaseViewHolder, item: CaseGroup) {
        holder.setText(R.id.case_name, item.name)
        holder.getView<TextView>(R.id.case_name).paint.isFakeBoldText = true
        holder.setText(R.id.case_item_count, "数量：" + item.items.size)
        // The divider above the name shows on every row except the first, for example hidden at
        // position 0 and shown at position 1.
        holder.setVisible(R.id.case_name_line, holder.adapterPosition != 0)
        holder.getView<RecyclerView>(R.id.case_item_rv).let { itemRv ->
            if (item.expanded) {
                holder.setImageResource(R.id.arrow_icon, R.mipmap.ic_arrow_down_10)
                itemRv.visibility = View.VISIBLE
                // A recycled row may already hold a nested adapter from an earlier group, so a new
                // one is only created when none is attached.
                if (itemRv.adapter !is CaseItemAdapter) {
                    CaseItemAdapter().let { itemAdapter ->
                        itemAdapter.setOnItemClickListener { adapter, view, position ->
                            // forward clicks on nested items to this adapter's listener, with the nested list as the view
                            getOnItemClickListener()?.onItemClick(adapter, itemRv, position)
                        }
                        // The layout manager is set together with the new adapter, so it is also
                        // set only once per nested RecyclerView.
                        itemRv.layoutManager = LinearLayoutManager(context)
                        itemRv.adapter = itemAdapter
                        itemAdapter.setList(item.items)
                    }
                } else {
                    (itemRv.adapter as CaseItemAdapter).setList(item.items ?: arrayListOf())
                }
            } else {
                holder.setImageResource(R.id.arrow_icon, R.mipmap.ic_arrow_right_15)
                // Collapsing also empties the nested adapter, so a hidden list keeps no item views
                // bound to the old group.
                itemRv.visibility = View.GONE
                (itemRv.adapter as? CaseItemAdapter?)?.setList(arrayListOf())
            }
        }
    }

    /**
     * Declared inner so binding can read the outer mode.
     */
    inner class CaseItemAdapter :
        BaseQuickAdapter<CaseItem, BaseViewHolder>(R.layout.adapter_common_case_item) {
        override fun convert(holder: BaseViewHolder, item: CaseItem) {
            holder.setText(R.id.pic_text, item.title)
            holder.getView<TextView>(R.id.pic_text).requestLayout()
            // The remark box is gone when the remark is null or empty, for both "" and null, but
            // the text is still set either way.
            holder.setGone(R.id.case_remark_box, item.remark.isNullOrEmpty())
            holder.setText(R.id.case_remark, item.remark)
            holder.setImageResource(
                R.id.play_icon,
                if (mode == 0) R.mipmap.icon_play_1 else R.mipmap.icon_play_2
            )
        }
    }

}
