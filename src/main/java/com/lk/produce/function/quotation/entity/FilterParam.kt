/*
 * A mutable filter holder: level, parentId and keyword must be passed, and the rest have defaults.
 */
package com.lk.produce.function.quotation.entity

class FilterParam(
    var level: Int?,
    var parentId: Int?,
    var keyword: String?,
    var categoryId: Int? = null,
    var machineType: Int? = null,
    var sortData: Boolean = false
)
