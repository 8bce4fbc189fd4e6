package app.common

import android.widget.TextView

/** The unread count on a badge; above 99 it shows "99+". */
object UnreadBadgeHelper {

    @JvmStatic
    fun bindUnreadCount(badge: TextView?, count: Int?) {
        badge ?: return
        val n = count ?: 0
        badge.text = if (n > 99) "99+" else n.toString()
    }
}
