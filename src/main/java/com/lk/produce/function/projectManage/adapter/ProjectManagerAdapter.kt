/*
 * Binds one project card per ProjectEntity in a paged list (LoadMoreModule). Each card shows
 * title, description, created and modified times, an optional nested attachment list, a status
 * badge and a toggle button whose label depends on status. Edit, delete, QR code, state toggle and
 * content taps are only registered here; the host handles them through the child click listener.
 */
package com.lk.produce.function.projectManage.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.function.projectManage.entity.ProjectEntity

import com.chad.library.adapter.base.module.LoadMoreModule

import app.common2.ListUtils

class ProjectManagerAdapter : BaseQuickAdapter<ProjectEntity, BaseViewHolder>(R.layout.item_project_manager),
    LoadMoreModule {
    init {
        this.addChildClickViewIds(
            R.id.item_project_edit_btn,
            androidx.transition.R.id.content,
            R.id.tv_switch_state,
            R.id.item_project_delete_btn,
            R.id.show_project_qr_code
        )
    }

    override fun convert(holder: BaseViewHolder, item: ProjectEntity) {
        holder.getView<TextView>(R.id.tv_list_title)
            .text = item.name
        holder.getView<TextView>(R.id.tv_desc).text = item.description
        holder.getView<TextView>(R.id.tv_create_tm).text = item.createTm
        holder.getView<TextView>(R.id.tv_done_tm).text = item.modifyTm
        // The done row hides when modifyTm is null or only whitespace. For example, "  " trims to
        // empty, so the row is GONE.
        holder.getView<View>(R.id.ll_done).visibility = if(TextUtils.isEmpty(item.modifyTm?.trim())) View.GONE else View.VISIBLE
        if (!ListUtils.isEmpty(item.fileList)) {
            holder.getView<View>(R.id.ll_appendix).visibility = View.VISIBLE
            val recyclerView = holder.getView<RecyclerView>(R.id.rv_appendix)
            // The nested list is set up once per recycled view holder. The first bind installs the
            // layout manager, decoration and adapter, and later binds only swap data, so
            // decorations do not pile up.
            if (recyclerView.adapter !is AppendixAdapter) {
                recyclerView.layoutManager = LinearLayoutManager(this.context)
                recyclerView.itemAnimator = null
                recyclerView.addItemDecoration(
                    LinearItemDecoration(0, 0, 0, 0, true)
                )
                val appendixAdapter = AppendixAdapter()
                recyclerView.adapter = appendixAdapter
                appendixAdapter.setList(item.fileList)
            } else {
                (recyclerView.adapter as AppendixAdapter).setList(item.fileList)
            }
        } else {
            // Clearing the inner adapter keeps a recycled row from still holding the previous
            // project's files while hidden.
            holder.getView<View>(R.id.ll_appendix).visibility = View.GONE
            (holder.getView<RecyclerView>(R.id.rv_appendix).adapter as? AppendixAdapter)?.setList(ArrayList())
        }

        run {
            val textView = holder.getView<TextView>(R.id.tv_state)
            // Status 1 gets the done background and color. Any other value gets the active style.
            when (item.status) {
                1 -> {
                    textView.setBackgroundResource(R.drawable.bg_project_state_done)
                    textView.setTextColor(Color.parseColor("#36B63F"))
                    textView.text = "已完成"
                }
                else -> {
                    textView.setBackgroundResource(R.drawable.bg_project_state_act)
                    textView.setTextColor(Color.parseColor("#1f84fc"))
                    textView.text = "进行中"
                }
            }
        }
        run {
            val textView = holder.getView<TextView>(R.id.tv_switch_state)
            // The toggle label follows the same split: one label for status 1 and the other label
            // for every other value.
            when (item.status) {
                1 -> {
                    textView.text = "开始"
                }
                else -> {
                    textView.text = "完成"
                }
            }
        }
    }

}
