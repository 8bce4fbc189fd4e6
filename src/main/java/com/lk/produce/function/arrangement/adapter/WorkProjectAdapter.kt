/*
 * Binds project rows in a plan list, each showing the project name, an offline marker and an
 * expandable nested list of goals driven by a WorkGoatAdapter. convert fills the simple fields and
 * hands the expand area to bindExpandArea, which reads the project's isExpanded flag to decide
 * between hiding and clearing the nested list or showing and filling it. Taps on a goal's cover
 * icon open a ContentPopup menu whose entries depend on mode and selfGoal, and handleMenuClick
 * maps the chosen label back to an action: posting an EventBus event, toggling goal expansion or
 * opening the editor. Dragging goals into a new order writes that order back into the project's
 * objs list and posts a GoatMoveEvent.
 */
package com.lk.produce.function.arrangement.adapter

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import app.common2.DensityUtils
import app.common2.EmptyItemCallback
import app.common2.ListUtils
import app.common2.StockLog
import app.common2.vibrate
import app.picker.ContentPopup
import menu.MenuCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.function.arrangement.WorkPlanActivity
import com.lk.produce.function.arrangement.WriteGoatActivity
import com.lk.produce.function.arrangement.entity.WorkGoatResp
import com.lk.produce.function.arrangement.entity.WorkProjectResp
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.module.DraggableModule
import com.lk.produce.AppConstants
import popup.FileListPopup
import event.GoatCheckEvent
import event.GoatMenuEvent
import event.GoatMoveEvent
import org.greenrobot.eventbus.EventBus

/** 工作计划-项目 */
class WorkProjectAdapter(var draggable: Boolean = true, val mode: Int = 0) :
    BaseQuickAdapter<WorkProjectResp, BaseViewHolder>(R.layout.adapter_work_project), LoadMoreModule, DraggableModule {

    /**
     * The offline icon is visible only when item.offline is true; everything about the goal list
     * is delegated to bindExpandArea.
     */
    override fun convert(holder: BaseViewHolder, item: WorkProjectResp) {

        holder.getView<TextView>(R.id.projectTv).text = item.item?.itemName
        holder.getView<ImageView>(R.id.offlineIv).visibility = if (item.offline) View.VISIBLE else View.GONE


        //上下展开
        val goatExpandIv = holder.getView<ImageView>(R.id.goatExpandIv)
        val goatExpandRv = holder.getView<RecyclerView>(R.id.goatExpandRv)
        bindExpandArea(holder, item, goatExpandIv, goatExpandRv)
    }


    /**
     * Matches the chosen label s against the same string resources used to build the menu, so
     * labels and resources must stay in step; a null or unmatched s does nothing. Output posts a
     * GoatCheckEvent with checked false, input posts one with checked true.
     */
    private fun handleMenuClick(
        owner: WorkProjectAdapter,
        data: WorkGoatResp,
        item: WorkProjectResp,
        baseAdapter: BaseQuickAdapter<*, *>,
        position: Int,
        holder: BaseViewHolder,
        s: String?
    ) {
        if (s == owner.context.getString(R.string.output)) {
            val event = GoatCheckEvent()
            event.checked = false
            event.goatId = data.obj.id
            event.userId = data.obj.userId
            EventBus.getDefault().post(event)
        } else if (s == owner.context.getString(R.string.input)) {
            val event = GoatCheckEvent()
            event.checked = true
            event.goatId = data.obj.id
            event.userId = data.obj.userId
            EventBus.getDefault().post(event)
        } else if (s == owner.context.getString(R.string.expand) || s == owner.context
                .getString(R.string.retract)
        ) {
            // Collapses every other expanded goal in this project before toggling the tapped one,
            // so after an expand only the tapped goal is open; indices line up with adapter
            // positions because the nested adapter was filled from item.objs.
            item.objs.forEachIndexed { index, obj ->
                val innerItem = obj as WorkGoatResp
                if (index != position && innerItem.obj.isExpanded) {
                    innerItem.obj.isExpanded = false
                    baseAdapter.notifyItemChanged(index)
                }
            }
            // Flips this goal's expansion and rebinds only its row.
            data.obj.isExpanded = !data.obj.isExpanded
            baseAdapter.notifyItemChanged(position)
        } else if (s == owner.context.getString(R.string.edit)) {
            // Attaches the owning project so the editor knows which project the goal belongs to.
            data.parentProject = item
            WriteGoatActivity.start(owner.context as Activity, data, null)
        } else if (s == owner.context.getString(R.string.move)) {
            val event = GoatMenuEvent()
            // The position is the outer project row's adapter position, not the goal's position in
            // the nested list.
            event.position = holder.adapterPosition
            event.projectId = item.item.id
            event.goatId = data.obj.id
            event.objKey = data.obj.objKey
            EventBus.getDefault().post(event)
        }
    }


    /**
     * Three outcomes: no goals hides the arrow and the list, a collapsed project shows a down
     * arrow with an emptied, hidden list, and an expanded project shows an up arrow and fills the
     * nested adapter.
     */
    fun bindExpandArea(
        holder: BaseViewHolder,
        item: WorkProjectResp,
        expandIcon: ImageView,
        expandList: RecyclerView
    ) {
        // Clears any existing nested adapter so a recycled row does not keep another project's
        // goals.
        if (ListUtils.isEmpty(item.objs)) {
            expandIcon.visibility = View.GONE
            val adapter = expandList.adapter as? WorkGoatAdapter
            adapter?.setList(ArrayList())
            expandList.visibility = View.GONE
            return
        }
        expandIcon.visibility = View.VISIBLE
        if (item.item.isExpanded) {
            expandList.visibility = View.VISIBLE
            expandIcon.setImageResource(R.drawable.adapter_arrow_up)
            // Runs once per RecyclerView instance; because rows are recycled, repeating it would
            // stack another 8dp item decoration on each bind.
            if (expandList.adapter !is WorkGoatAdapter) {
                expandList.itemAnimator = null
                expandList.layoutManager = LinearLayoutManager(context)
                val decoration = LinearItemDecoration(
                    0,
                    DensityUtils.dpToPx(context, 8f), 0, 0, false
                )
                expandList.addItemDecoration(decoration)
                expandList.adapter = WorkGoatAdapter(draggable)
            }
            // 目标列表子控件点击
            val goatAdapter = expandList.adapter as WorkGoatAdapter
            // The listener is set again on every bind so the lambda captures the current item and
            // holder rather than those of a previously bound project.
            goatAdapter.setOnItemChildClickListener(OnItemChildClickListener { baseAdapter: BaseQuickAdapter<*, *>, childView: View, position: Int ->
                val owner = this@WorkProjectAdapter
                // A stale position or an item of another type ends the click silently.
                val data = baseAdapter.data.getOrNull(position) as? WorkGoatResp ?: return@OnItemChildClickListener
                if (childView.id == R.id.fileIv) {
                    //附件
                    val commonTitle = (owner.context as? WorkPlanActivity)?.commonTitle ?: return@OnItemChildClickListener
                    FileListPopup(owner.context as WorkPlanActivity, commonTitle, data).show()
                } else if (childView.id == R.id.converIv) {

                    // The popup header is the goal description after a fixed prefix, drawn in
                    // color_666666 at font_12; a null description leaves just the prefix.
                    val titleItem = SpannableString("【目标】" + (data.obj.objDesc ?: ""))
                    val builder: MutableList<CharSequence> = ArrayList()
                    var color = owner.context.getColor(R.color.color_666666)
                    titleItem.setSpan(
                        ForegroundColorSpan(color), 0, titleItem.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    val size = owner.context.resources.getDimensionPixelSize(R.dimen.font_12)
                    titleItem.setSpan(
                        AbsoluteSizeSpan(size),
                        0,
                        titleItem.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    builder.add(titleItem)
                    // Menu by case: mode 0 with selfGoal gives expand or retract, edit and a green
                    // move; mode 0 without selfGoal gives expand or retract and input; mode 1
                    // gives expand or retract and output; any other mode shows only the header.
                    // Example: mode 1 with the goal collapsed lists expand and output.
                    if (owner.mode == 0) {
                        if (goatAdapter.selfGoal) {
                            var menu: CharSequence = owner.context.getString(if(!data.obj.isExpanded) R.string.expand else R.string.retract)
                            builder.add(SpannableString(menu))
                            menu = owner.context.getString(R.string.edit)
                            builder.add(SpannableString(menu))
                            menu = owner.context.getString(R.string.move)
                            val span = SpannableString(menu)
                            color = owner.context.getColor(R.color.color_33cc86)
                            span.setSpan(
                                ForegroundColorSpan(color),
                                0,
                                span.length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            builder.add(span)
                        } else {
                            var menu: CharSequence = owner.context.getString(if(!data.obj.isExpanded) R.string.expand else R.string.retract)
                            builder.add(SpannableString(menu))
                            menu = owner.context.getString(R.string.input)
                            builder.add(SpannableString(menu))
                        }
                    } else if (owner.mode == 1) {
                        var menu: CharSequence = owner.context.getString(if(!data.obj.isExpanded) R.string.expand else R.string.retract)
                        builder.add(SpannableString(menu))
                        menu = owner.context.getString(R.string.output)
                        builder.add(SpannableString(menu))
                    } else {
                        builder.addAll(ArrayList())
                    }
                    // This call requires the context to be a WorkPlanActivity, since it reads
                    // commonTitle through a direct cast.
                    ContentPopup(
                        owner.context as Activity, (owner.context as WorkPlanActivity).commonTitle,
                        builder,
                        MenuCallback { s ->
                            handleMenuClick(owner, data, item, baseAdapter, position, holder, s)
                        }
                    ).show()

                }
            })
            // selfGoal follows draggable, so only draggable lists get the edit and move entries.
            goatAdapter.selfGoal = draggable
            goatAdapter.setList(item.objs)
            // Both switches are on only when draggable is set and this project's goal count is more
            // than 1.
            goatAdapter.draggableModule.isDragOnLongPressEnabled = item.objs.size > 1 && draggable
            goatAdapter.draggableModule.isDragEnabled = item.objs.size > 1 && draggable
            goatAdapter.draggableModule.setOnItemDragListener(object : EmptyItemCallback() {
                // Holds the start position of the current drag so the end callback can tell
                // whether the goal actually moved.
                private var lastPosition = 0
                override fun onItemDragStart(holder: RecyclerView.ViewHolder, position: Int) {
                    super.onItemDragStart(holder, position)
                    lastPosition = position
                    // Vibrates as feedback that the long press started a drag.
                    context.vibrate()
                }
                override fun onItemDragEnd(holder: RecyclerView.ViewHolder, position: Int) {
                    super.onItemDragEnd(holder, position)
                    //有移动并且有拖拽功能
                    if (draggable && lastPosition != position) {
                        item.objs.clear()
                        item.objs.addAll(goatAdapter.data)
                        val goatMoveEvent = GoatMoveEvent()
                        goatMoveEvent.type = 1
                        goatMoveEvent.objs = item.objs
                        EventBus.getDefault().post(goatMoveEvent)
                    } else {
                        // A drop at the start position or a non-draggable list only logs.
                        StockLog.logInfo(AppConstants.TAG, "移动前后位置相同" + draggable + "  " + (lastPosition == position))
                    }
                }
            })
        } else {
            // Collapsed: the arrow points down and the nested list is emptied and hidden.
            expandIcon.setImageResource(R.drawable.adapter_arrow_down)
            val adapter = expandList.adapter as? WorkGoatAdapter
            adapter?.setList(ArrayList())
            expandList.visibility = View.GONE
        }
    }
}
