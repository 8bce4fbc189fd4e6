package com.lk.produce.core

/**
 * A fragment shown as one of the main tabs. MainActivity tells it when its tab is tapped again
 * and when the login state changes; each method does nothing unless the fragment overrides it.
 */
interface ITabFragmentFlag {

    fun onTabReselected() {}

    /** The tab's content should be loaded again, e.g. after a login or logout. */
    fun onTabSelected(refresh: Boolean) {}

    fun setRefreshing(refresh: Boolean) {
        onTabSelected(refresh)
    }

    fun onRefreshFinished(success: Boolean) {}
}
