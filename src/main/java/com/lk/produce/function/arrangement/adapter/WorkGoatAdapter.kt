/*
 * Binds each goal row: its key, description, selection mark, message icon, a colored status tag, a
 * horizontal strip of related users' goals, and a task list that shows only while the goal is
 * expanded. Each nested RecyclerView gets its adapter the first time a recycled row is bound, and
 * later binds only hand new data to that adapter. Work leaves the adapter as EventBus posts:
 * GoatTaskEvent from the task popup, a move event through TaskDragCallback, and a selection
 * through RelateOtherUserClickListener. selfGoal decides whether task taps open the popup and
 * whether tasks can be dragged.
 */
package com.lk.produce.function.arrangement.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.WorkPlanActivity
import com.lk.produce.function.arrangement.entity.RelateOtherUserGoatItem
import com.lk.produce.function.arrangement.entity.WorkGoatResp
import com.lk.produce.function.arrangement.entity.WorkTaskItem
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lk.produce.AppConstants
import event.GoatTaskEvent
import com.chad.library.adapter.base.module.DraggableModule
import menu.MenuCallback
import org.greenrobot.eventbus.EventBus
import app.picker.ContentPopup
import app.common2.DensityUtils
import app.common2.ListUtils
import app.common2.StockLog

/**
 * selfGoal is read when a task is tapped and when drag flags are set during binding, so changing
 * it affects later taps and rebinds.
 */
class WorkGoatAdapter(var selfGoal: Boolean = false) :
    BaseQuickAdapter<WorkGoatResp, BaseViewHolder>(R.layout.holder_work_goat),
    DraggableModule {

    init {
        // Taps on these two child views go to whatever child-click listener the owner of this
        // adapter registers. convert itself only toggles the visibility of cl_goat.
        addChildClickViewIds(R.id.cl_goat, R.id.view_goat_content)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseViewHolder, resp: WorkGoatResp) {
        // A row whose obj is null returns before any view is set, so its holder keeps whatever it
        // last showed.
        val obj = resp.obj ?: return

        val goatKey = holder.getView<TextView>(R.id.tv_goat_key)
        val goatDesc = holder.getView<TextView>(R.id.tv_goat_desc)
        val selIcon = holder.getView<View>(R.id.view_select_status)
        val msgIcon = holder.getView<View>(R.id.cl_goat)
        val taskIcon = holder.getView<ImageView>(R.id.iv_goat_task)
        val taskRecycler = holder.getView<RecyclerView>(R.id.recycler)
        val updateTm = holder.getView<TextView>(R.id.tv_goat_date)
        val statusView = holder.getView<TextView>(R.id.tv_status)
        val relRecycler = holder.getView<RecyclerView>(R.id.rel_goat_recycler)

        goatKey.text = obj.objKey
        goatDesc.text = obj.objDesc
        selIcon.visibility = if (obj.isSelected) View.VISIBLE else View.INVISIBLE
        msgIcon.visibility = if (ListUtils.isEmpty(resp.msgFiles)) View.GONE else View.VISIBLE
        bindTaskList(resp, taskIcon, taskRecycler)

        updateTm.text = obj.modifyTm
        val textColor: Int
        val bgDrawable: Drawable
        // Status 1 shows as finished and 2 as running. Any other value, 0 or unknown codes
        // included, gets the unfinished style. Every branch must assign both textColor and
        // bgDrawable, because Kotlin needs those vals set before the lines after the when use
        // them.
        val statusText = when (obj.status) {
            1 -> {
                bgDrawable = context.resources.getDrawable(R.drawable.task_tag_finish_shape)
                textColor = context.getColor(R.color.com_color_51883C)
                context.getString(R.string.status_finished)
            }
            2 -> {
                bgDrawable = context.resources.getDrawable(R.drawable.task_tag_running_shape)
                textColor = context.getColor(R.color.com_color_FA9C41)
                context.getString(R.string.status_runing)
            }
            else -> {
                bgDrawable = context.resources.getDrawable(R.drawable.task_tag_unfinish_shape)
                textColor = context.getColor(R.color.com_color_414141)
                context.getString(R.string.status_unfinish)
            }
        }
        statusView.background = bgDrawable
        statusView.text = statusText
        statusView.setTextColor(textColor)

        val isEmpty = ListUtils.isEmpty(resp.objObjs)
        if (!isEmpty) {
            relRecycler.visibility = View.VISIBLE
            // Nested scrolling is turned off for the horizontal strip inside the row. The check
            // only skips calling the setter again on rebinds.
            if (relRecycler.isNestedScrollingEnabled) {
                relRecycler.isNestedScrollingEnabled = false
            }
            // Setup runs once per RecyclerView instance, because addItemDecoration appends and
            // repeating it on each rebind would stack another decoration every time. Inside apply,
            // context and adapter refer to the RecyclerView's own properties.
            if (relRecycler.adapter == null) {
                relRecycler.apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

                    addItemDecoration(
                        LinearItemDecoration(
                            0, 0, DensityUtils.dp2px(context, 8f), 0, false
                        )
                    )
                    // With no item animator, setList swaps the strip's contents without change
                    // animations.
                    itemAnimator = null
                    val relAdapter = RelateOtherUserGoatAdapter()
                    // The listener reads the tapped item from the adapter at tap time, so it holds
                    // no state from this row and can stay attached across rebinds.
                    relAdapter.setOnItemClickListener(RelateOtherUserClickListener())
                    adapter = relAdapter
                    relAdapter.setList(resp.objObjs)
                }
            } else {
                (relRecycler.adapter as RelateOtherUserGoatAdapter).setList(resp.objObjs)
            }
        } else {
            (relRecycler.adapter as? RelateOtherUserGoatAdapter)?.setList(arrayListOf())
            // With no related goals, any existing adapter has already been given an empty list
            // (as? does nothing when no adapter was ever attached), and then the strip is hidden.
            relRecycler.visibility = View.GONE
        }
    }

    /**
     * Shows tasks only when the goal has tasks and obj.isExpanded is true. The arrow points up
     * when open and down when collapsed. In both hidden cases the existing adapter is given an
     * empty list, so a recycled row drops tasks from its previous goal.
     */
    fun bindTaskList(item: WorkGoatResp, taskIcon: ImageView, taskRecycler: RecyclerView) {
        if (ListUtils.isEmpty(item.taskList)) {
            taskIcon.visibility = View.GONE
            (taskRecycler.adapter as? WorkTaskAdapter)?.setList(arrayListOf())
            taskRecycler.visibility = View.GONE
            return
        }
        taskIcon.visibility = View.VISIBLE
        if (item.obj.isExpanded) {
            taskRecycler.visibility = View.VISIBLE
            taskIcon.setImageResource(R.drawable.icon_arrow_top)
            // This uses !is rather than a null check, so an adapter of any other type already on
            // the view is replaced as well.
            if (taskRecycler.adapter !is WorkTaskAdapter) {
                taskRecycler.apply {
                    layoutManager = LinearLayoutManager(context)

                    addItemDecoration(
                        LinearItemDecoration(
                            0, DensityUtils.dp2px(context, 6f), 0, 0, false
                        )
                    )
                    // The click listener is attached only once, together with the adapter. It
                    // reads selfGoal and the tapped item when the tap happens, not at setup.
                    val newAdapter = WorkTaskAdapter()
                    newAdapter.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {
                            // Taps on tasks of a goal that is not the user's own only log and
                            // return.
                            if (!selfGoal) {
                                StockLog.logInfo(
                                    AppConstants.LOG_TAG,
                                    "不是我自己的目标 ->${LoginHelper.curWorkMUser.userId}  $selfGoal"
                                )
                                return
                            }
                            val taskItem = adapter.getItemOrNull(position) as? WorkTaskItem
                                ?: return
                            // Newlines become spaces so the description reads as one line in its
                            // label; for example "a\nb" becomes "a b".
                            val taskDesc = taskItem.taskDesc.replace("\n", " ")

                            val labelTitles = arrayListOf<CharSequence>()
                            // The first label is the task text, colored and sized over its full
                            // length. It posts nothing when chosen, because onMenuSelected matches
                            // it against none of its branches unless its text equals one of the
                            // three action strings.
                            val tsb = SpannableString("Task: $taskDesc")
                            val taskDescColor = context.getColor(R.color.com_color_6E6E6E)
                            tsb.setSpan(
                                ForegroundColorSpan(taskDescColor),
                                0,
                                tsb.length,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            // getDimensionPixelSize returns pixels, and AbsoluteSizeSpan with a
                            // single int argument treats that size as pixels.
                            val taskDescFontSize =
                                context.resources.getDimensionPixelSize(R.dimen.com_gap_48px)
                            tsb.setSpan(
                                AbsoluteSizeSpan(taskDescFontSize),
                                0,
                                tsb.length,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            labelTitles.add(tsb)

                            // The offered actions depend on task status: 0 offers enter and
                            // complete, 1 offers cancel, and any other value offers complete only.
                            // For example, status 3 shows just complete.
                            when (taskItem.status) {
                                0 -> {
                                    val enterText = context.getString(R.string.work_text_enter)
                                    val enterSp = SpannableString(enterText)
                                    val enterColor = context.getColor(R.color.com_color_313131)
                                    enterSp.setSpan(
                                        ForegroundColorSpan(enterColor),
                                        0,
                                        enterSp.length,
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                    )
                                    labelTitles.add(enterSp)
                                    val completeText = context.getString(R.string.work_text_complete)
                                    val completeSp = SpannableString(completeText)
                                    val completeColor = context.getColor(R.color.com_color_313131)
                                    completeSp.setSpan(
                                        ForegroundColorSpan(completeColor),
                                        0,
                                        completeSp.length,
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                    )
                                    labelTitles.add(completeSp)
                                }
                                1 -> {
                                    val string = context.getString(R.string.work_text_cancel)
                                    val strSp = SpannableString(string)
                                    val color = context.getColor(R.color.com_color_313131)
                                    strSp.setSpan(
                                        ForegroundColorSpan(color),
                                        0,
                                        strSp.length,
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                    )
                                    labelTitles.add(strSp)
                                }
                                else -> {
                                    val string = context.getString(R.string.work_text_complete)
                                    val strSp = SpannableString(string)
                                    val color = context.getColor(R.color.com_color_313131)
                                    strSp.setSpan(
                                        ForegroundColorSpan(color),
                                        0,
                                        strSp.length,
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                    )
                                    labelTitles.add(strSp)
                                }
                            }

                            // The value of context must be a WorkPlanActivity, or the second cast
                            // throws ClassCastException.
                            ContentPopup(
                                context as Activity,
                                (context as WorkPlanActivity).commonTitle,
                                labelTitles.map { android.text.SpannableString(it) },
                                object : MenuCallback {
                                    // The selection is matched by its text against the same string
                                    // resources used to build the labels, so each label and its
                                    // branch must keep using the same resource. Complete posts
                                    // type 1, enter posts type 2 and cancel posts type 0, each
                                    // with the task id. A title that matches none of them creates
                                    // the event but posts nothing.
                                    override fun onMenuSelected(title: String) {
                                        val event = GoatTaskEvent()
                                        when (title) {
                                            context.getString(R.string.work_text_complete) -> {
                                                event.type = 1
                                                event.taskId = taskItem.id
                                                EventBus.getDefault().post(event)
                                            }
                                            context.getString(R.string.work_text_enter) -> {
                                                event.type = 2
                                                event.taskId = taskItem.id
                                                EventBus.getDefault().post(event)
                                            }
                                            context.getString(R.string.work_text_cancel) -> {
                                                event.type = 0
                                                event.taskId = taskItem.id
                                                EventBus.getDefault().post(event)
                                            }
                                        }
                                    }
                                }
                            ).show()

                        }

                    })
                    // This assigns the RecyclerView's adapter, through the apply receiver.
                    adapter = newAdapter
                }
            }
            (taskRecycler.adapter as? WorkTaskAdapter?)?.let {
                // This runs on every expanded bind, whether the adapter was just created or
                // reused, so the list and drag settings always follow the current item.
                it.setList(item.taskList)
                // Dragging needs at least two tasks and the user's own goal. With one task, or
                // with selfGoal false, both long-press start and dragging are off.
                it.draggableModule.isDragOnLongPressEnabled = it.data.size > 1 && selfGoal
                it.draggableModule.isDragEnabled = it.data.size > 1 && selfGoal
                // Each bind sets a new TaskDragCallback in place of the previous listener, tying
                // drags to the goal currently shown in this row.
                it.draggableModule.setOnItemDragListener(TaskDragCallback(it, item))
            }
        } else {
            // A collapsed goal keeps the task icon visible with a down arrow, empties any existing
            // task adapter and hides the list.
            taskIcon.setImageResource(R.drawable.icon_arrow_bottom)
            (taskRecycler.adapter as? WorkTaskAdapter)?.setList(arrayListOf())
            taskRecycler.visibility = View.GONE
        }
    }

    // ------------------------------------ 关联其它用户的目标
    class RelateOtherUserGoatAdapter :
        BaseQuickAdapter<RelateOtherUserGoatItem, BaseViewHolder>(R.layout.holder_other_rel_user_goat) {

        /**
         * The root view of this item layout must be a TextView, or the cast throws
         * ClassCastException.
         */
        override fun convert(holder: BaseViewHolder, item: RelateOtherUserGoatItem) {
            (holder.itemView as TextView).text = item.relUsername
        }
    }
}
