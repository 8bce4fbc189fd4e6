/*
 * Paged visit-record query body, with optional start-time and keyword filters.
 */
package com.lk.produce.function.visit.entity

import com.lk.produce.core.http.BaseSerializable

data class VisitRecordParam(
    val pageNum: Int,
    val pageSize: Int,
    val startTm: String?,
    val keyword: String? //关键词
) : BaseSerializable()
