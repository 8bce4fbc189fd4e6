package event

import com.lk.produce.function.arrangement.entity.WorkGoatResp
import com.lk.produce.function.arrangement.entity.WorkProjectResp
import com.lk.produce.function.arrangement.entity.WorkTaskItem

/**
 * Posted after a drag changes an order: type 0 the projects, 1 the goats of a project, 2 the
 * tasks of a goat. The lists are the dragged lists themselves, in their new order.
 */
class GoatMoveEvent {
    var type: Int = 0
    var projects: MutableList<WorkProjectResp> = mutableListOf()
    var objs: MutableList<WorkGoatResp> = mutableListOf()
    var taskList: MutableList<WorkTaskItem> = mutableListOf()

    var goats: MutableList<WorkGoatResp>
        get() = objs
        set(value) {
            objs = value
        }

    var taskItems: MutableList<WorkTaskItem>
        get() = taskList
        set(value) {
            taskList = value
        }
}
