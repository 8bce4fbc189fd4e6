// Stand-in for AAChartCore-Kotlin's chart enums (com.github.AAChartModel:AAChartCore-Kotlin), not served: the
// values the app uses.
package com.github.aachartmodel.aainfographics.aachartcreator

enum class AAChartType(val value: String) {
    Column("column"),
    Line("line"),
}

enum class AAChartLineDashStyleType(val value: String) {
    LongDash("LongDash"),
}

enum class AAChartStackingType(val value: String) {
    Normal("normal"),
}

enum class AAChartSymbolType(val value: String) {
    Circle("circle"),
}

enum class AAChartSymbolStyleType(val value: String) {
    InnerBlank("innerBlank"),
}

enum class AAChartFontWeightType(val value: String) {
    Bold("bold"),
}
