package com.lk.produce.function.checking.entity

/**
 * Paged query for the user's attendance of one month.
 */
class CheckingParams {
    var date: String? = null
    var pageNum: Int = 1
    var pageSize: Int = 20
}
