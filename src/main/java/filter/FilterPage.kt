package filter

import com.lk.produce.function.scheduling.entity.PreciseFilterParam2

/** A page of the scheduling filter: clear it, or build the query (null keeps the page open). */
interface FilterPage {
    fun resetFilter()
    fun buildFilterParam(): PreciseFilterParam2?
}

typealias IFilterFragment2 = FilterPage
