/*
 * Extends HorizontalScrollView with a debounced scroll-stop callback and a hard right limit taken
 * from a ScaleTimeView child. Every scroll change restarts a 300 ms check, which fires the
 * ScrollStopListener once the offset holds still with no finger down. The limit is enforced in
 * fling, on each draw pass and on leftward finger moves; each time the internal OverScroller is
 * aborted and the view snaps to the child's getMaxScroll.
 */
package com.lk.produce.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import android.widget.OverScroller

class StateHorizontalScrollView : HorizontalScrollView {
    private val TAG = "StateHorizontalScrollView"

    // 滚动停止监听接口
    interface ScrollStopListener {
        fun onScrollStopped()
    }

    private var scrollStoppedListener: ScrollStopListener? = null

    private val scrollCheckRunnable = object : Runnable {
        override fun run() {
            checkScrollStopped()
        }
    }
    private var lastScrollX = 0
    private val SCROLL_STOP_DELAY: Int = 300  // 滚动停止判定时间(ms)


    private var timeView: ScaleTimeView? = null

    /**
     * Obtained by reflection. If that fails it stays null, and abortFling then does nothing.
     */
    private var scroller: OverScroller? = null
    private var lastTouchX = 0f
    private var isTouching = false

    // 滚动状态检测方法
    private fun checkScrollStopped() {
        val currentScrollX = scrollX
        // If the offset has not moved since the last check and no finger is down, the stop is
        // reported once. Otherwise the baseline moves and the check repeats, so a resting finger
        // keeps polling every 300 ms.
        if (lastScrollX - currentScrollX == 0 && !isTouching) {
            scrollStoppedListener?.onScrollStopped()
        } else {
            lastScrollX = scrollX
            postDelayed(scrollCheckRunnable, SCROLL_STOP_DELAY.toLong())
        }


    }

    // 在滚动状态改变时启动检测
    private fun postScrollCheck() {
        lastScrollX = scrollX
        // Removing the pending check first makes this a debounce: a run of scroll changes leaves a
        // single check, 300 ms after the last of them.
        removeCallbacks(scrollCheckRunnable)
        postDelayed(scrollCheckRunnable, SCROLL_STOP_DELAY.toLong())
    }

    constructor(context: Context) : super(context) {
        initScroller()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initScroller()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initScroller()
    }

    // 通过反射获取内部的OverScroller
    private fun initScroller() {
        try {
            val field = HorizontalScrollView::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            scroller = field.get(this) as OverScroller
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 中止惯性滑动
     */
    private fun abortFling() {
        scroller?.run {
            if (!isFinished) {
                // 在父容器上停止事件拦截
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            if (!isFinished) {
                abortAnimation()
            }
        }
    }

    fun setOnScrollStoppedListener(listener: ScrollStopListener?) {
        scrollStoppedListener = listener
    }

    override fun fling(velocityX: Int) {
        timeView?.let {
            // A fling that starts at or past the cap is replaced by a snap to the cap.
            if (it.isPastMaxScroll(scrollX.toFloat())) {
                // 停止惯性滑动
                abortFling()
                scrollTo(it.getMaxScroll(), 0)
                return
            }
        }
        super.fling(velocityX)
    }

    /**
     * 在onDraw中实时检测：
     */
    override fun onDraw(canvas: Canvas) {
        timeView?.let {
            // Checked on each draw pass, so a fling already under way is stopped once it crosses
            // the cap; the early return skips super.onDraw for that pass.
            if (it.isPastMaxScroll(scrollX.toFloat())) {
                abortFling() // 画布绘制时每帧检测
                scrollTo(it.getMaxScroll(), 0)
                return
            }
        }
        super.onDraw(canvas)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // 获取子视图ScaleTimeView
        timeView = getChildAt(0) as? ScaleTimeView

    }

    // 滚动变化时启动停止检测
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // With no stop listener, no checks are posted, which lets ScaleTimeView clear the listener
        // to avoid a stop check for its own jump.
        if (scrollStoppedListener != null) {
            postScrollCheck()
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = ev.x
                isTouching = true
            }

            MotionEvent.ACTION_MOVE -> {
                timeView?.let {
                    // 手动滑动时也检测
                    Log.i(TAG, "onTouchEvent: ${ev.x}  $lastTouchX   ${it.isPastMaxScroll(scrollX.toFloat())}")
                    // lastTouchX is set only on ACTION_DOWN, so this compares against where the
                    // finger landed. A finger left of that point drags toward larger scrollX, and
                    // past the cap the move is consumed.
                    if (ev.x < lastTouchX && it.isPastMaxScroll(scrollX.toFloat())) {
                        abortFling()
                        scrollTo(it.getMaxScroll(), 0)
                        return true
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Clearing this lets the next pending stop check report the stop.
                isTouching = false
            }
        }
        return super.onTouchEvent(ev)
    }
}
