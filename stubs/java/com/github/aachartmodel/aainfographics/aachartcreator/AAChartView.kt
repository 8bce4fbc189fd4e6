// Stand-in for AAChartCore-Kotlin's AAChartView (com.github.AAChartModel:AAChartCore-Kotlin), not served: instead of
// a web chart it keeps the options it is given and draws them plainly (legend, bars or a line per series, values
// and category labels). A touch reports the category under the finger as a move-over message.
package com.github.aachartmodel.aainfographics.aachartcreator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class AAChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface AAChartViewCallBack {
        fun chartViewDidFinishLoad(aaChartView: AAChartView)
        fun chartViewMoveOverEventMessage(aaChartView: AAChartView, messageModel: AAMoveOverEventMessageModel)
    }

    /** The options last drawn. */
    var options: AAOptions? = null
        private set
    private var callBack: AAChartViewCallBack? = null
    private var touchedIndex = -1
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10 * density }

    fun setCallBack(callBack: AAChartViewCallBack?) {
        this.callBack = callBack
    }

    /**
     * The library's web view calls chartViewDidFinishLoad when its chart page finishes loading.
     * This stub redraws and calls it right away, on each call.
     */
    fun aa_drawChartWithChartOptions(chartOptions: AAOptions) {
        options = chartOptions
        touchedIndex = -1
        invalidate()
        callBack?.chartViewDidFinishLoad(this)
    }

    /** The series as (name, colour, values), in drawing order. */
    fun seriesValues(): List<Triple<String, Int, List<Float>>> {
        val opts = options ?: return emptyList()
        return (opts.series ?: emptyArray()).filterIsInstance<AASeriesElement>().mapIndexed { i, element ->
            val color = element.color ?: opts.colors?.getOrNull(i % (opts.colors?.size ?: 1))?.toString()
            Triple(element.name ?: "", parseColor(color, i), (element.data ?: emptyArray()).map { toFloat(it) })
        }
    }

    private fun categories(): Array<String> = options?.xAxis?.categories ?: emptyArray()

    private fun plotLeft() = 8 * density

    private fun pointCount() = categories().size.coerceAtLeast(seriesValues().maxOfOrNull { it.third.size } ?: 0)

    private fun slotWidth(): Float {
        val count = pointCount()
        return if (count == 0) 0f else (width - 2 * plotLeft()) / count
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val opts = options ?: return
        val series = seriesValues()
        val categories = categories()
        val slot = slotWidth()
        if (slot <= 0f) {
            return
        }
        val lineHeight = paint.textSize * 1.5f
        // Legend along the top.
        var legendX = plotLeft()
        if (opts.legendEnabled) {
            for ((name, color, _) in series) {
                paint.color = color
                canvas.drawRect(legendX, lineHeight / 4, legendX + lineHeight / 2, lineHeight * 3 / 4, paint)
                paint.color = Color.DKGRAY
                canvas.drawText(name, legendX + lineHeight * 3 / 4, lineHeight * 3 / 4, paint)
                legendX += paint.measureText(name) + lineHeight * 1.5f
            }
        }
        val top = lineHeight * 2
        val bottom = height - lineHeight
        val stacked = opts.stacking != null && opts.chartType == AAChartType.Column
        val count = pointCount()
        val max = (0 until count).maxOfOrNull { i ->
            if (stacked) series.sumOf { (it.third.getOrNull(i) ?: 0f).toDouble() }.toFloat()
            else series.maxOfOrNull { it.third.getOrNull(i) ?: 0f } ?: 0f
        }?.takeIf { it > 0f } ?: 1f
        val scale = (bottom - top) / max
        val showValues = opts.dataLabelsEnabled || series.isNotEmpty() &&
                (opts.series ?: emptyArray()).filterIsInstance<AASeriesElement>().any { it.dataLabels?.enabled == true }
        for (i in 0 until count) {
            val left = plotLeft() + i * slot
            paint.color = if (i == touchedIndex) Color.BLACK else Color.GRAY
            canvas.drawText(categories.getOrNull(i) ?: "", left, height - lineHeight / 4, paint)
            var stackBase = bottom
            series.forEachIndexed { s, (_, color, values) ->
                val value = values.getOrNull(i) ?: return@forEachIndexed
                paint.color = color
                if (opts.chartType == AAChartType.Line) {
                    val x = left + slot / 2
                    val y = bottom - value * scale
                    values.getOrNull(i + 1)?.let { next ->
                        paint.strokeWidth = 2 * density
                        canvas.drawLine(x, y, x + slot, bottom - next * scale, paint)
                    }
                    canvas.drawCircle(x, y, 3 * density, paint)
                    if (showValues) canvas.drawText(format(value), x, y - lineHeight / 4, paint)
                } else if (stacked) {
                    val barTop = stackBase - value * scale
                    canvas.drawRect(left + slot * 0.15f, barTop, left + slot * 0.85f, stackBase, paint)
                    if (showValues) canvas.drawText(format(value), left + slot * 0.15f, barTop + paint.textSize, paint)
                    stackBase = barTop
                } else {
                    val barWidth = slot * 0.7f / series.size
                    val barLeft = left + slot * 0.15f + s * barWidth
                    val barTop = bottom - value * scale
                    canvas.drawRect(barLeft, barTop, barLeft + barWidth, bottom, paint)
                    if (showValues) canvas.drawText(format(value), barLeft, barTop - lineHeight / 4, paint)
                }
            }
        }
    }

    /** A touch on the plot reports the category under it, once per category entered. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val opts = options ?: return super.onTouchEvent(event)
        val slot = slotWidth()
        if (!opts.touchEventEnabled || slot <= 0f) {
            return super.onTouchEvent(event)
        }
        if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE) {
            val index = ((event.x - plotLeft()) / slot).toInt().coerceIn(0, pointCount() - 1)
            if (index != touchedIndex || event.actionMasked == MotionEvent.ACTION_DOWN) {
                touchedIndex = index
                invalidate()
                // The move-over message always names the first series and gives its value at that
                // category, whichever series lies under the finger. The library reports the
                // hovered point's own series.
                val first = seriesValues().firstOrNull()
                callBack?.chartViewMoveOverEventMessage(this, AAMoveOverEventMessageModel().apply {
                    name = first?.first
                    category = categories().getOrNull(index)
                    x = index.toFloat()
                    y = first?.third?.getOrNull(index)
                    this.index = index
                })
            }
        }
        return true
    }

    private fun format(value: Float): String =
        if (value == value.toLong().toFloat()) value.toLong().toString() else String.format("%.2f", value)

    private fun toFloat(value: Any?): Float = when (value) {
        is Number -> value.toFloat()
        else -> value?.toString()?.toFloatOrNull() ?: 0f
    }

    /**
     * Highcharts also accepts colours such as rgba(...) strings or gradient objects, which
     * Color.parseColor rejects. Here those, and a missing colour, fall back to a fixed palette
     * picked by series index.
     */
    private fun parseColor(color: String?, index: Int): Int =
        try {
            Color.parseColor(color)
        } catch (e: RuntimeException) {
            PALETTE[index % PALETTE.size]
        }

    private companion object {
        val PALETTE = intArrayOf(0xFF0087FA.toInt(), 0xFF29AC4A.toInt(), 0xFFF05A5C.toInt(), 0xFFFDBF58.toInt())
    }
}
