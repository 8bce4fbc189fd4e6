/*
 * Hands out decreasing negative ids from three counters, saving each new value to Prefs so
 * numbering carries on after a restart.
 */
package app.offline

import app.prefs.Prefs

object UniqueIdGenerator {

    private var projectCounter = Prefs.getInt("uniqueId-project", -100000)

    private var dailyCounter = Prefs.getInt("uniqueId-daily", -200000)

    private var targetCounter = Prefs.getInt("uniqueId-target", -300000)

    fun nextUniqueId(type: Int): Int {
        val id = when (type) {
            // Type 0 is project, 1 is daily, and any other value is target; the pre-decrement
            // makes the first project id -100001 from the default.
            0 -> --projectCounter
            1 -> --dailyCounter
            else -> --targetCounter
        }
        val key = when (type) {
            0 -> "uniqueId-project"
            1 -> "uniqueId-daily"
            else -> "uniqueId-target"
        }
        Prefs.putInt(key, id)
        return id
    }

}
