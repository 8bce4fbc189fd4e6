// Stand-in for AAChartCore-Kotlin's AAOptions and aa_toAAOptions (com.github.AAChartModel:AAChartCore-Kotlin), not
// served: the drawable form of a chart model.
package com.github.aachartmodel.aainfographics.aachartcreator

import com.github.aachartmodel.aainfographics.aaoptionsmodel.AATooltip
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAXAxis
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAYAxis

class AAOptions {
    var chartType: AAChartType? = null
    var subtitle: String? = null
    var stacking: AAChartStackingType? = null
    var legendEnabled: Boolean = true
    var touchEventEnabled: Boolean = false
    var dataLabelsEnabled: Boolean = false
    var colors: Array<Any>? = null
    var series: Array<Any>? = null
    var tooltip: AATooltip? = AATooltip()
    var xAxis: AAXAxis? = AAXAxis()
    var yAxis: AAYAxis? = AAYAxis()
}

/**
 * The marker symbol, marker style and scrollable plot area are dropped here, though the library
 * carries them into the options.
 */
fun AAChartModel.aa_toAAOptions(): AAOptions {
    val model = this
    return AAOptions().apply {
        chartType = model.chartType
        subtitle = model.subtitle
        stacking = model.stacking
        legendEnabled = model.legendEnabled ?: true
        touchEventEnabled = model.touchEventEnabled ?: false
        dataLabelsEnabled = model.dataLabelsEnabled ?: false
        colors = model.colorsTheme
        series = model.series
        xAxis?.categories = model.categories
        xAxis?.labels?.enabled = model.xAxisLabelsEnabled
        yAxis?.title = model.yAxisTitle
        yAxis?.lineWidth = model.yAxisLineWidth
    }
}
