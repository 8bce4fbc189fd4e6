package event

/**
 * Posted when a task's status is changed; also the request body of the status update, so only
 * the stored fields are sent.
 */
class GoatTaskEvent {
    var taskId: Int? = null
    var type: Int = 0

    var id: Int?
        get() = taskId
        set(value) {
            taskId = value
        }

    var status: Int
        get() = type
        set(value) {
            type = value
        }
}
