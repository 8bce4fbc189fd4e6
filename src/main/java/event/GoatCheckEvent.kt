package event

/**
 * Posted when a related goat is checked (related) or unchecked. It is also the request body of
 * the relate / un-relate calls, so only the stored fields are sent.
 */
class GoatCheckEvent {
    var checked: Boolean = false
    var goatId: Int? = null
    var userId: Int? = null

    var isRelate: Boolean
        get() = checked
        set(value) {
            checked = value
        }

    var isRel: Boolean
        get() = checked
        set(value) {
            checked = value
        }

    var relId: Int?
        get() = goatId
        set(value) {
            goatId = value
        }

    var relUserId: Int?
        get() = userId
        set(value) {
            userId = value
        }
}
