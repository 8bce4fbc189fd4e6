package event

/** Posted when delete is chosen on a goat's menu. */
class GoatMenuEvent {
    var position: Int = -1
    var projectId: Int? = null
    var goatId: Int? = null
    var objKey: String? = null

    var index: Int
        get() = position
        set(value) {
            position = value
        }

    var id: Int?
        get() = goatId
        set(value) {
            goatId = value
        }

    /** The goat's name, shown in the delete prompt. */
    var title: String?
        get() = objKey
        set(value) {
            objKey = value
        }
}
