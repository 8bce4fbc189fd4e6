package filter

import com.lk.produce.function.scheduling.entity.ScheduleFilterResp

/**
 * A page of the older scheduling filter (fuzzy or precise): reset it, read its keywords, build the filter to save.
 * The precise page names the last two buildKeyWordses / buildFilter.
 */
interface IFilterFragment {
    fun reset() {}
    fun collectKeyWords(): List<ScheduleFilterResp.KeyWordsesDTO>? = buildKeyWordses()
    fun buildFilterResp(): ScheduleFilterResp? = buildFilter()
    fun buildKeyWordses(): List<ScheduleFilterResp.KeyWordsesDTO>? = null
    fun buildFilter(): ScheduleFilterResp? = null
}
