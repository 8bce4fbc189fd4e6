/*
 * Draws a 24-hour ruler, one scaleUnit pixel per minute, meant as the child of a
 * StateHorizontalScrollView, and turns that parent's scroll offset into an HH:mm:ss time. The
 * parent's scroll-change listener updates currentTime and calls onTimeChanged on each move, and
 * its stop listener copies currentTime into selectTime and calls onTimeSelected. maxTime caps the
 * usable range: getMaxScroll converts it to the offset the parent clamps to, and ticks at or past
 * it are drawn faded. scrollToTime and scrollToDate move maxTime and the scroll position together.
 */
package com.lk.produce.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.lk.produce.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ScaleTimeView : View {
    private val TAG = "ScaleTimeView"

    private lateinit var paint: Paint
    private val textBounds = Rect()
    private var maxTime: Calendar = Calendar.getInstance()
    var selectTime: String = "00:00:00"
        private set
    private var currentTime: String = "00:00:00"
    private var scaleUnit: Float = 0f // 每分钟的像素宽度
    /**
     * Measured spec width rounded down to an even number; half of it is the left offset of minute
     * 0 in onDraw.
     */
    private var paddingWidth: Int = 0
    private var shortTickLength: Float = 0f
    private var longTickLength: Float = 0f

    private var selectTimeListener: SelectTimeListener? = null

    // 选择时间的回调接口
    interface SelectTimeListener {
        // 滚动停止或重置时的选定时间
        fun onTimeSelected(time: String)
        // 滚动过程中的时间
        fun onTimeChanged(time: String)
    }

    fun setSelectTimeListener(listener: SelectTimeListener) {
        selectTimeListener = listener
    }

    // 固定的回退时间（分钟）
    private val scrollBackMinutes = 5

    @SuppressLint("SimpleDateFormat")
    private val simpleDateFormat = SimpleDateFormat("HH:mm:ss")

    // 获取当前最大滚动时间
    fun getCurrentEndTime(): String {
        return simpleDateFormat.format(maxTime.time)
    }

    // 获取当前最大滚动位置
    fun getMaxScroll(): Int {
        // Seconds are ignored here. For example, maxTime 14:35 with scaleUnit 4 gives 875 minutes
        // and a max scroll of 3500 px.
        val minutes = maxTime.get(Calendar.HOUR_OF_DAY) * 60 +
                maxTime.get(Calendar.MINUTE)
        return (minutes * scaleUnit).toInt()
    }

    /**
     * 滚动
     */
    fun scrollToTime(date: Date, isMax: Boolean = false) {
        removeCallbacks { updateRunnable }

        // 更新最大时间为指定时间
        maxTime = Calendar.getInstance().apply { this.time = date }

        // 立即重绘
        invalidate()

        // 滚动到目标位置
        val parentScroll = parent as? StateHorizontalScrollView
        if (parentScroll != null) {
            if (!isMax) {
                // 滚动到0位置
                if (parentScroll.scrollX == 0) {
                    currentTime = "00:00:00"
                    selectTime = "00:00:00"
                    selectTimeListener?.onTimeSelected("00:00:00")
                } else {
                    // From any other offset the scroll listeners report the new time:
                    // onTimeChanged at once, and onTimeSelected later only if the stop listener is
                    // attached.
                    parentScroll.scrollTo(0, 0)
                }
            } else {
                // The stop listener is detached around the jump so onScrollChanged posts no stop
                // check for it. This is also the only place the listener is attached, so scroll
                // stops report onTimeSelected only after a call with isMax true.
                parentScroll.setOnScrollStoppedListener(null)
                parentScroll.scrollTo(getMaxScroll(), 0)
                parentScroll.setOnScrollStoppedListener(scrollStoppedListener)
            }
        }
    }

    // 将最大时间更新为当前时间（回退几分钟）并重绘
    private val updateRunnable = Runnable {
        maxTime = Calendar.getInstance()
        maxTime.time = Date()

        // 计算回退后的时间（分钟级别）
        maxTime.apply {
            // Within the first scrollBackMinutes of the day the current time is kept, so the cap
            // never wraps back into the previous day; 00:03 stays 00:03, while 10:20 becomes
            // 10:15.
            if ((get(Calendar.HOUR_OF_DAY) == 0 && get(Calendar.MINUTE) <= scrollBackMinutes)) {
                return@apply
            }
            add(Calendar.MINUTE, -scrollBackMinutes)
        }
        postInvalidate()
    }

    // 滚动停止监听器
    private val scrollStoppedListener = object : StateHorizontalScrollView.ScrollStopListener {
        override fun onScrollStopped() {
            // 滚动停止时，确保selectTime是最终结果
            selectTime = currentTime
            selectTimeListener?.onTimeSelected(selectTime)
        }
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = context.resources.getColor(R.color.week_Scale_Color)
        paint.textSize = context.resources.getDimension(R.dimen.week_Scale_Text_Size)
        scaleUnit = context.resources.getDimensionPixelSize(R.dimen.week_dp_2).toFloat()
        paint.strokeWidth = scaleUnit
        shortTickLength = context.resources.getDimensionPixelSize(R.dimen.week_dp_8).toFloat()
        longTickLength = shortTickLength * 1.5f

        // 初始化最大时间并重绘
        updateRunnable.run()
    }


    fun isPastMaxScroll(scrollX: Float): Boolean {
        // The comparison uses >=, so the offset exactly at the cap already counts as past it.
        return scrollX * 1f >= getMaxScroll()
    }

    fun notifyChanged() {

    }

    // 格式化两位数字的辅助函数
    private fun formatTwoDigits(number: Int): String {
        return if (number < 10) "0$number" else "$number"
    }

    fun scrollToDate(date: Date) {
        // Applies the same back-off as updateRunnable to the given date, then makes the result the
        // new cap and scrolls to it.
        val scrollBackTime = Calendar.getInstance().apply {
            time = date
            if ((get(Calendar.HOUR_OF_DAY) == 0 && get(Calendar.MINUTE) <= scrollBackMinutes)) {
                return@apply
            }
            add(Calendar.MINUTE, -scrollBackMinutes)
        }
        scrollToTime(scrollBackTime.time, true)
        notifyChanged()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 在视图被添加到窗口时注册滚动监听
        val parentScroll = parent as? StateHorizontalScrollView
        // This replaces any scroll-change listener already on the parent; with a parent of another
        // type, no time updates are produced.
        parentScroll?.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onScrollPositionChanged(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }
        Log.e(TAG, "onAttachedToWindow: $parent")

    }

    private fun onScrollPositionChanged(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (scrollX != oldScrollX) {
            // 计算精确的分钟和秒数
            val totalMinutes = (scrollX / scaleUnit).toInt()
            val seconds = ((scrollX % scaleUnit) / scaleUnit * 60).toInt()

            // 构建精确到秒的时间字符串
            currentTime = "${formatTwoDigits(totalMinutes / 60)}:${formatTwoDigits(totalMinutes % 60)}:${formatTwoDigits(seconds)}"

            // 触发回调
            selectTimeListener?.onTimeChanged(currentTime)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Minute 0 is offset by half the padding, so the horizontal centre of a viewport as wide
        // as the spec width lines up with the minute that scrollX / scaleUnit gives.
        val startX = paddingWidth / 2

        for (i in 0..24 * 60) {
            // Ticks fall at minutes 0, 10, 20, …, 1440. Hour marks are checked first and get
            // shortTickLength; only the other half-hour marks get longTickLength.
            if (i % 10 == 0) {
                // 根据时间点决定刻度线长度
                val lineLength = when {
                    // 60分钟时长刻度线
                    i % 60 == 0 -> shortTickLength
                    // 30分钟时长刻度线
                    i % 30 == 0 -> longTickLength
                    // 默认刻度线
                    else -> shortTickLength
                }

                // 检查该刻度是否被遮挡
                val isScrolled = isPastMaxScroll(scaleUnit * i)
                if (isScrolled) {
                    paint.color = getContext().resources.getColor(R.color.week_Scale_trans_Color)
                } else {
                    paint.color = getContext().resources.getColor(R.color.week_Scale_Color)
                }

                // 绘制刻度线
                canvas.drawLine(startX + i * scaleUnit, 0f, startX + i * scaleUnit, lineLength, paint)
                // Each tick is drawn twice, once down from the top edge and once up from the
                // bottom edge, which leaves the middle free for the hour labels.
                canvas.drawLine(startX + i * scaleUnit, this.measuredHeight.toFloat(), startX + i * scaleUnit, this.measuredHeight.toFloat() - lineLength, paint)

                // 仅在每小时刻度绘制文字
                if (i % 60 == 0) {
                    // Labels use i / 60: minute 60 gives "01:00" and 1440 gives "24:00".
                    val time = "${formatTwoDigits(i / 60)}:00"
                    paint.getTextBounds(time, 0, time.length, textBounds)
                    val textX = startX + i * scaleUnit - textBounds.width() / 2f
                    val textY = (this.measuredHeight / 2f) + (textBounds.height() / 2)
                    canvas.drawText(time, textX, textY, paint)
                }
            }
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // With spec width 1081 and scaleUnit 4, the padding is 1080 and the measured width is 1080
        // + 5760 = 6840; the height follows the spec.
        paddingWidth = (width / 2) * 2
        setMeasuredDimension(paddingWidth + scaleUnit.toInt() * 24 * 60, height)
    }
}
