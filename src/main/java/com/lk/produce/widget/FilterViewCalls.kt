package com.lk.produce.widget

/**
 * The filter screens read these views' Kotlin properties under their Java accessor names.
 */
fun FilterTimePickView.getStartTime(): String? = startTime

fun FilterTimePickView.getEndTime(): String? = endTime

/** Shows a stored range in the two date texts. */
fun FilterTimePickView.setTimeRange(startTime: String?, endTime: String?) = setRange(startTime, endTime)

fun FilterSinglePickView.getSelectData() = selectData
