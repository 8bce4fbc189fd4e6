package cash.chart

import android.view.View

/**
 * One tab page of CashActivity: its view, its query for a date range, and the presenter results
 * the activity passes on while the page is showing.
 */
interface ResultCallback {
    fun getView(): View

    fun getContentView(): View = getView()

    fun queryDepartment(rangeType: Int, startDate: String, endDate: String)

    /** CashActivity asks the showing page for the range in its date fields. */
    fun loadData(rangeType: Int, startDate: String, endDate: String) {
        queryDepartment(rangeType, startDate, endDate)
    }

    /** The page was put in the container again. */
    fun onShown() {}

    /** The date range changed while the page was cached. */
    fun setNeedRefresh(needRefresh: Boolean) {}

    fun onSuccess(result: Any?)

    fun onError(error: Any?)
}
