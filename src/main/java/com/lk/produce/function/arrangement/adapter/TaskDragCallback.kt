/*
 * Reacts to drag gestures in a goal's task list. The drag start records the position and vibrates.
 * The drag end, if the row moved, copies the adapter's new order into the goal's taskList and
 * posts a GoatMoveEvent with type 2. The start must run before the end, because the end compares
 * against startPosition.
 */
package com.lk.produce.function.arrangement.adapter

import androidx.recyclerview.widget.RecyclerView
import com.lk.produce.function.arrangement.entity.WorkGoatResp
import com.lk.produce.AppConstants
import event.GoatMoveEvent
import org.greenrobot.eventbus.EventBus
import app.common2.EmptyItemCallback
import app.common2.StockLog
import app.common2.vibrate

class TaskDragCallback(
    private val adapter: WorkTaskAdapter, private val goatItem: WorkGoatResp
) : EmptyItemCallback() {

    /**
     * Holds the position passed to the last onItemDragStart.
     */
    var startPosition: Int = 0

    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onItemDragEnd(viewHolder, position)
        // When the row is dropped where it started, nothing is copied or posted.
        if (startPosition == position) {
            StockLog.logInfo(AppConstants.LOG_TAG, "移动前后位置相同")
            return
        }
        // Clearing and then adding everything keeps goatItem.taskList as the same list object
        // while giving it the adapter's order. For example, [A, B, C] dragged to [B, A, C] leaves
        // taskList as [B, A, C]. The event then carries that same object, not a copy.
        goatItem.taskList.clear()
        goatItem.taskList.addAll(adapter.data)

        val arrMoveEvent = GoatMoveEvent()
        arrMoveEvent.type = 2
        arrMoveEvent.taskList = goatItem.taskList
        EventBus.getDefault().post(arrMoveEvent)
    }

    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onItemDragStart(viewHolder, position)
        startPosition = position
        adapter.context.vibrate()
    }
}
