// Stand-in for AAChartCore-Kotlin's AASeriesElement (com.github.AAChartModel:AAChartCore-Kotlin), not served: one
// named series of values.
package com.github.aachartmodel.aainfographics.aachartcreator

import com.github.aachartmodel.aainfographics.aaoptionsmodel.AADataLabels

/**
 * Only five options here; the library's AASeriesElement also offers type, marker and many more.
 */
class AASeriesElement {
    var name: String? = null
    var color: String? = null
    var data: Array<out Any>? = null
    var lineWidth: Float? = null
    var dataLabels: AADataLabels? = null

    fun name(prop: String?): AASeriesElement {
        name = prop
        return this
    }

    fun color(prop: String?): AASeriesElement {
        color = prop
        return this
    }

    fun data(prop: Array<out Any>?): AASeriesElement {
        data = prop
        return this
    }

    fun lineWidth(prop: Float?): AASeriesElement {
        lineWidth = prop
        return this
    }

    fun dataLabels(prop: AADataLabels?): AASeriesElement {
        dataLabels = prop
        return this
    }
}
