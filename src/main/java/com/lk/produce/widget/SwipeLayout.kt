/*
 * Turns horizontal drags on a row into a slide of its first child over the menu child, which
 * onLayout pins to the right edge. onInterceptTouchEvent records where the finger went down and
 * takes the gesture once it moves past the touch slop. onTouchEvent then makes the content follow
 * the finger, within the menu's width, and on release settles open or closed through moveTo, which
 * also backs open() and close(). isOpen is the shared state: onLayout reapplies it as the
 * content's offset, and moveTo tells the listener only when it flips.
 */
package com.lk.produce.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A row that slides left to show the menu behind it. The first child is the content; the last child is the menu,
 * kept at the right edge and revealed by swiping the content left (or by open()).
 */
class SwipeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Both callbacks default to empty, so an implementer overrides only the one it needs.
     */
    interface SwipeListener {
        fun onOpen(menuView: View) {}
        fun onClose(menuView: View) {}
    }

    private var listener: SwipeListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var dragging = false
    var isOpen = false
        private set

    init {
        // Without this getChildDrawingOrder is not consulted, the children draw in index order,
        // and the menu, as the last child, would cover the content.
        isChildrenDrawingOrderEnabled = true
    }

    private val content: View get() = getChildAt(0)
    private val menu: View get() = getChildAt(childCount - 1)

    fun setSwipeListener(listener: SwipeListener?) {
        this.listener = listener
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (childCount > 1) {
            // FrameLayout places children from the left, so this moves the menu to the right edge;
            // e.g. a 160 px menu in a 1080 px row spans 920 to 1080.
            menu.layout(width - menu.measuredWidth, 0, width, menu.measuredHeight)
            // Reapplied on every layout so an open row stays open after it is laid out again.
            content.translationX = if (isOpen) -menu.measuredWidth.toFloat() else 0f
        }
    }

    /** The content (child 0) is drawn last, over the menu, while it keeps its place among the children. */
    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int =
        if (drawingPosition == childCount - 1) 0 else drawingPosition + 1

    fun open(animate: Boolean) = moveTo(true, animate)

    fun close(animate: Boolean) = moveTo(false, animate)

    private fun moveTo(open: Boolean, animate: Boolean) {
        if (childCount < 2) return
        // Open slides the content left by the menu's full width, uncovering it; closed puts it
        // back at 0.
        val target = if (open) -menu.width.toFloat() else 0f
        if (animate) content.animate().translationX(target).setDuration(200).start() else content.translationX = target
        // The listener hears only real changes; a repeated open() or close() just sets the offset
        // again.
        if (isOpen != open) {
            isOpen = open
            if (open) listener?.onOpen(menu) else listener?.onClose(menu)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > touchSlop) dragging = true
        }
        // Once a drag starts, returning true takes the rest of the gesture from the children,
        // while taps below the slop still reach them.
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (childCount < 2) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // The offset is the resting position plus the finger's travel since down; e.g.
                // open with a 200 px menu and 50 px moved right gives -150, kept within -200 to 0.
                val base = if (isOpen) -menu.width.toFloat() else 0f
                content.translationX = (base + ev.x - downX).coerceIn(-menu.width.toFloat(), 0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                moveTo(content.translationX < -menu.width / 2f, true)
        }
        return true
    }
}
