/*
 * Lists projects, each with a collapsible nested list of its first-level goals drawn by
 * NewWorkGoatAdapter. bindObjectList shows or hides that list based on isExpanded and on whether
 * the goal list is empty. It forwards nested clicks to this adapter's listeners, so the host
 * registers them once. mode must be set before binding, because it is copied into every nested
 * adapter. When a nested drag ends at a new position, the project's goal list is reordered and a
 * SortEvent is posted on the default EventBus.
 */
package com.lk.produce.function.worknew.adapter

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.greenrobot.eventbus.EventBus

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.function.worknew.entity.ProjectEntity
import com.lk.produce.function.worknew.event.SortEvent

import com.chad.library.adapter.base.listener.OnItemClickListener

import com.chad.library.adapter.base.listener.OnItemChildClickListener

import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule

import com.lk.produce.AppConstants

import app.common2.DensityUtils
import app.common2.EmptyItemCallback
import app.common2.ListUtils
import app.common2.StockLog
import app.common2.vibrate

class NewWorkProjectAdapter : BaseQuickAdapter<ProjectEntity, BaseViewHolder>(R.layout.item_new_work_project),
    LoadMoreModule, DraggableModule {
    val tag = "NewWorkProjectAdapter"
    /**
     * Copied into each nested goal adapter; mode 0 is also a condition for nested dragging.
     */
    var mode: Int = 0

    override fun convert(holder: BaseViewHolder, item: ProjectEntity) {
        holder.getView<TextView>(R.id.tvTitle).text = item.projectName
        // Offline projects show this tag, and their nested goal footers are hidden too.
        holder.setGone(R.id.ivOfflineTag, !item.offline)
        val ivExpand = holder.getView<ImageView>(R.id.ivExpand)
        val rvGoat = holder.getView<RecyclerView>(R.id.rvGoat)
        bindObjectList(holder, item, ivExpand, rvGoat)
    }

    private fun bindObjectList(
            holder: BaseViewHolder, project: ProjectEntity, ivExpand: ImageView, rvGoat: RecyclerView,
    ) {
        // 是否隐藏图标——判空
        val isHide = ListUtils.isEmpty(project.objFirstList)
        // With no goals, the nested adapter is emptied so a recycled row keeps no goals from
        // another project.
        if (isHide) {
            ivExpand.visibility = View.GONE
            (rvGoat.adapter as? NewWorkGoatAdapter)?.setList(arrayListOf())
            rvGoat.visibility = View.GONE
        } else {
            ivExpand.visibility = View.VISIBLE
            if (project.isExpanded) { // 需要展开
                rvGoat.visibility = View.VISIBLE
                ivExpand.setImageResource(R.drawable.tree_ex)
                if (rvGoat.adapter !is NewWorkGoatAdapter) {//第一次展开的时候需要初始化
                    //条目刷新动画效果设置
                    rvGoat.itemAnimator = null
                    rvGoat.layoutManager = LinearLayoutManager(context)
                    // The decoration is added only in this first-time branch, so the spacing does
                    // not pile up on recycled rows.
                    rvGoat.addItemDecoration(
                            LinearItemDecoration(0, DensityUtils.dp2px(context, 8f), 0, 0, false)
                    )
                    rvGoat.adapter = NewWorkGoatAdapter()
                }
                val adapterChild: NewWorkGoatAdapter = rvGoat.adapter as NewWorkGoatAdapter
                // The host receives the nested adapter and the goal's position inside it, so it
                // must resolve the item through that adapter.
                adapterChild.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
                        getOnItemClickListener()?.onItemClick(adapter, v, position)
                    }
                })
                adapterChild.setOnItemChildClickListener(object : OnItemChildClickListener {
                    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        getOnItemChildClickListener()?.onItemChildClick(adapter, view, position)
                    }
                })
                adapterChild.setMode(mode)
                adapterChild.hideFooter = project.offline
                adapterChild.setList(project.objFirstList)
                adapterChild.draggableModule.isDragOnLongPressEnabled = mode == 0 && data.size > 1
                adapterChild.draggableModule.isDragEnabled = mode == 0 && data.size > 1
                adapterChild.draggableModule.setOnItemDragListener(object : EmptyItemCallback() {
                    // Set when the drag starts. A drop back at the same position returns early and
                    // posts nothing.
                    var fromPosition: Int = 0
                    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                        super.onItemDragEnd(viewHolder, pos)
                        Log.i(tag, "onItemDragEnd 移动之前位置:$fromPosition 移动之后位置 $pos")
                        if (fromPosition == pos) {
                            StockLog.logInfo(AppConstants.LOG_TAG, "移动前后位置相同不在渲染")
                            return
                        }
                        // The project's list is refilled in place from the nested adapter's
                        // reordered data, so the event carries the order that is shown.
                        project.objFirstList.clear()
                        project.objFirstList.addAll(adapterChild.data)
                        EventBus.getDefault().post(
                            SortEvent().apply {
                                type = 2
                                goats = project.objFirstList
                                id = project.id
                            }
                        )
                    }

                    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                        super.onItemDragStart(viewHolder, pos)
                        fromPosition = pos
                        context.vibrate()
                    }
                })
            } else { // 收起时需要判断
                // Collapsing empties the nested adapter but keeps it installed. Expanding again
                // reuses it without adding another decoration.
                ivExpand.setImageResource(R.drawable.tree_ex_null)
                (rvGoat.adapter as? NewWorkGoatAdapter)?.setList(arrayListOf())
                rvGoat.visibility = View.GONE
            }
        }
    }
}
