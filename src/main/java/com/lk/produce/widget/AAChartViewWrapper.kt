/*
 * Hosts an AAChartView that fills this RelativeLayout and routes every chart touch through
 * handleTouch, which records the down point and flags a move once horizontal travel exceeds the
 * system touch slop. After a move is flagged, it asks the nearest ScrollView or NestedScrollView
 * ancestor to stop intercepting, so a drag stays on the chart. That request is released on up or
 * cancel. Separately, onInterceptTouchEvent feeds every event to a GestureDetector, whose
 * single-tap callback is passed on to the listener given to setOnGestureListener.
 */
package com.lk.produce.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import kotlin.math.abs

class AAChartViewWrapper : RelativeLayout {
    companion object {
        private fun getGestureListener(wrapper: AAChartViewWrapper): GestureDetector.SimpleOnGestureListener? {
            return wrapper.gestureListener
        }
        private fun handleTouch(
            wrapper: AAChartViewWrapper,
            view: View,
            event: MotionEvent
        ): Boolean {
            // Adding 0.5 before toInt rounds non-negative coordinates to the nearest pixel, e.g. x
            // = 10.6 gives 11.1 and then 11. Only the x distance is compared with touchSlop, so
            // purely vertical drags never set hasMoved.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    wrapper.downX = (event.x + 0.5f).toInt()
                    wrapper.downY = (event.y + 0.5f).toInt()
                    wrapper.hasMoved = false
                }
                MotionEvent.ACTION_MOVE -> {
                    if (abs(event.x + 0.5f - wrapper.downX) > wrapper.touchSlop) {
                        wrapper.hasMoved = true
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val scrollParent = wrapper.findScrollParent()
                    scrollParent?.requestDisallowInterceptTouchEvent(false)
                }
            }
            if (wrapper.hasMoved) {
                wrapper.findScrollParent()?.requestDisallowInterceptTouchEvent(true)
            }
            // The listener returns true, so the view's normal dispatch skips onTouchEvent; calling
            // it here means the chart still receives each event exactly once.
            wrapper.chartView.onTouchEvent(event)
            return true
        }
    }

    private val TAG = "AAChartViewWrapper"
    private lateinit var chartView: AAChartView
    private var touchSlop = 0
    private var gestureListener:GestureDetector.SimpleOnGestureListener? = null


    private var downX = 0
    private var downY = 0
    private var hasMoved = false // 用来解决单击和移动的问题
    private lateinit var gestureDetector :GestureDetector

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // 需在 init 块之前初始化，供 gestureDetector 使用
    private val touchListener: GestureDetector.SimpleOnGestureListener =
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // The tap goes to the outside listener, but the result returned is the base class
                // value, not the listener's.
                getGestureListener(this@AAChartViewWrapper)?.onSingleTapUp(e)
                return super.onSingleTapUp(e)
            }
        }

    /**
     * This runs after touchListener is initialised, because property initialisers and init blocks
     * execute in declaration order.
     */
    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        gestureDetector = GestureDetector(context,touchListener)
        chartView = AAChartView(context)
        chartView.setOnTouchListener { view, motionEvent ->
            handleTouch(this,view,motionEvent)
        }
        addView(
            chartView, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )
    }


    /**
     * The walk starts at the chart's parent (this wrapper) and moves up one level before each
     * check, so the first candidate is the wrapper's own parent. It returns the nearest matching
     * ancestor, or null when none exists.
     */
    private fun findScrollParent(): ViewGroup? {
        var scrollParent: ViewParent? = chartView.parent
        while (scrollParent != null){
            scrollParent = scrollParent.parent
            if(scrollParent is NestedScrollView||scrollParent is ScrollView){
                return scrollParent as ViewGroup
            }
        }
        return null
    }

    fun getChartView(): AAChartView {
        return chartView
    }

    /**
     * Every event passing down through the wrapper reaches the detector here, even though the
     * chart's touch listener consumes them. The base result is returned, so events are not stolen
     * from the chart.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }

    fun setOnGestureListener(listener: GestureDetector.SimpleOnGestureListener) {
        this.gestureListener = listener
    }
}
