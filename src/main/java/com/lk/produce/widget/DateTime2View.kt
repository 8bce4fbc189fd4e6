/*
 * Lays out a DateWheelLayout and a LinkageWheelLayout side by side in a horizontal LinearLayout,
 * each given equal weight and zero width, so they split the available width evenly. The wheels are
 * built once in every constructor and exposed through getters so a caller such as DateTimePicker
 * can read or configure them.
 */
package com.lk.produce.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout

/**
 * 日期+时分的视图
 */
class DateTime2View : LinearLayout {
    private lateinit var dateWheelLayout: DateWheelLayout
    private lateinit var linkageWheelLayout: LinkageWheelLayout

    /**
     * Each constructor calls setupWheels itself, so both wheels exist before any getter can run.
     */
    constructor(context: Context) : super(context) { setupWheels(context) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { setupWheels(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.setupWheels(context)
    }

    /**
     * Returns the three-column linkage wheel, whose columns DateTimePicker reads as hour, minute
     * and second.
     */
    fun getHourWheel():LinkageWheelLayout{
        return linkageWheelLayout
    }
    /**
     * Returns the date wheel that holds year, month and day.
     */
    fun getDateWheel():DateWheelLayout{
        return dateWheelLayout
    }

    private fun setupWheels(context: Context){
        orientation = HORIZONTAL
        dateWheelLayout = DateWheelLayout(context)
        this.addView(dateWheelLayout)
        // The cast works because addView without explicit params gives the child
        // LinearLayout.LayoutParams. With width 0 and weight 1 for both children, a 600 px wide
        // view gives each wheel 300 px.
        dateWheelLayout.layoutParams =
            (dateWheelLayout.layoutParams as LayoutParams).also {
                it.weight = 1f
                it.width = 0
                it.height = LayoutParams.WRAP_CONTENT
            }

        linkageWheelLayout = LinkageWheelLayout(context)
        this.addView(linkageWheelLayout)
        linkageWheelLayout.layoutParams =
            (linkageWheelLayout.layoutParams as LayoutParams).also {
                it.weight = 1f
                it.width = 0
                it.height = LayoutParams.WRAP_CONTENT
            }
    }
}
