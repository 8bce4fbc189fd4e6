// Stand-in for AAChartCore-Kotlin's AAMoveOverEventMessageModel (com.github.AAChartModel:AAChartCore-Kotlin), not
// served: the point under the finger.
package com.github.aachartmodel.aainfographics.aachartcreator

class AAMoveOverEventMessageModel {
    var name: String? = null
    var x: Float? = null
    var y: Float? = null
    var category: String? = null
    var index: Int? = null

    override fun toString() = "AAMoveOverEventMessageModel(name=$name, category=$category, x=$x, y=$y, index=$index)"
}
