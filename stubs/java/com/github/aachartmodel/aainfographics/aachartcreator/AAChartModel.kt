// Stand-in for AAChartCore-Kotlin's AAChartModel (com.github.AAChartModel:AAChartCore-Kotlin), not served: the
// chart the app describes, set fluently or through Builder.
package com.github.aachartmodel.aainfographics.aachartcreator

import android.content.Context
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAScrollablePlotArea

class AAChartModel {
    var chartType: AAChartType? = AAChartType.Column
    var subtitle: String? = null
    var stacking: AAChartStackingType? = null
    var legendEnabled: Boolean? = true
    var yAxisTitle: String? = null
    var yAxisLineWidth: Float? = null
    var xAxisLabelsEnabled: Boolean? = true
    var dataLabelsEnabled: Boolean? = false
    var markerSymbol: AAChartSymbolType? = null
    var markerSymbolStyle: AAChartSymbolStyleType? = null
    var touchEventEnabled: Boolean? = false
    var categories: Array<String>? = null
    var scrollablePlotArea: AAScrollablePlotArea? = null
    var colorsTheme: Array<Any>? = null
    var series: Array<Any>? = null

    fun chartType(prop: AAChartType): AAChartModel {
        chartType = prop
        return this
    }

    fun subtitle(prop: String?): AAChartModel {
        subtitle = prop
        return this
    }

    fun stacking(prop: AAChartStackingType?): AAChartModel {
        stacking = prop
        return this
    }

    fun legendEnabled(prop: Boolean?): AAChartModel {
        legendEnabled = prop
        return this
    }

    fun yAxisTitle(prop: String?): AAChartModel {
        yAxisTitle = prop
        return this
    }

    fun yAxisLineWidth(prop: Float?): AAChartModel {
        yAxisLineWidth = prop
        return this
    }

    fun categories(prop: Array<String>?): AAChartModel {
        categories = prop
        return this
    }

    fun scrollablePlotArea(prop: AAScrollablePlotArea?): AAChartModel {
        scrollablePlotArea = prop
        return this
    }

    fun colorsTheme(prop: Array<Any>?): AAChartModel {
        colorsTheme = prop
        return this
    }

    fun series(prop: Array<Any>?): AAChartModel {
        series = prop
        return this
    }

    class Builder(private val context: Context) {
        private val model = AAChartModel()

        fun setChartType(prop: AAChartType) = apply { model.chartType = prop }
        fun setYAxisTitle(prop: String?) = apply { model.yAxisTitle = prop }
        fun setXAxisLabelsEnabled(prop: Boolean) = apply { model.xAxisLabelsEnabled = prop }
        fun setYAxisLineWidth(prop: Float) = apply { model.yAxisLineWidth = prop }
        fun setLegendEnabled(prop: Boolean) = apply { model.legendEnabled = prop }
        fun setDataLabelsEnabled(prop: Boolean) = apply { model.dataLabelsEnabled = prop }
        fun setMarkerSymbol(prop: AAChartSymbolType) = apply { model.markerSymbol = prop }
        fun setMarkerSymbolStyle(prop: AAChartSymbolStyleType) = apply { model.markerSymbolStyle = prop }
        fun setTouchEventEnabled(prop: Boolean) = apply { model.touchEventEnabled = prop }
        fun setCategories(vararg prop: String) = apply { model.categories = arrayOf(*prop) }
        fun setScrollablePlotArea(prop: AAScrollablePlotArea) = apply { model.scrollablePlotArea = prop }
        fun setSeries(vararg prop: AASeriesElement) = apply { model.series = arrayOf<Any>(*prop) }
        fun build(): AAChartModel = model
    }
}
