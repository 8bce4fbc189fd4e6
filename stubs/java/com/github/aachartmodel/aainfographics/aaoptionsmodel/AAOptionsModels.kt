// Stand-in for AAChartCore-Kotlin's option models (com.github.AAChartModel:AAChartCore-Kotlin), not served: the
// parts of the options the app sets.
package com.github.aachartmodel.aainfographics.aaoptionsmodel

import com.github.aachartmodel.aainfographics.aachartcreator.AAChartFontWeightType

class AAScrollablePlotArea {
    var minWidth: Int? = null
    var scrollPositionX: Int? = null
    var opacity: Float? = null
}

class AAStyle {
    var color: String? = null
    var fontSize: Number? = null
    var fontWeight: String? = null

    fun color(prop: String?): AAStyle {
        color = prop
        return this
    }

    fun fontSize(prop: Number?): AAStyle {
        fontSize = prop
        return this
    }

    fun fontWeight(prop: AAChartFontWeightType?): AAStyle {
        fontWeight = prop?.value
        return this
    }
}

class AADataLabels {
    var enabled: Boolean? = null
    var style: AAStyle? = null

    fun enabled(prop: Boolean?): AADataLabels {
        enabled = prop
        return this
    }

    fun style(prop: AAStyle?): AADataLabels {
        style = prop
        return this
    }
}

class AATooltip {
    var followTouchMove: Boolean? = null
}

class AALabels {
    var enabled: Boolean? = null
    var step: Int? = null
}

class AAXAxis {
    var categories: Array<String>? = null
    var labels: AALabels? = AALabels()
}

class AAYAxis {
    var title: String? = null
    var lineWidth: Float? = null
    var gridLineDashStyle: String? = null
}
