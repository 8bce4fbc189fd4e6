/*
 * Image view that turns touches into two kinds of callbacks: flings become a direction code sent
 * to OnSlideListener, and confirmed single taps go to PhotoClickListener in the source image's
 * pixel space. Every touch event is passed to a GestureDetector built in each constructor.
 * onTouchEvent always consumes events, so the detector sees whole gestures. A tap is mapped
 * through the current imageMatrix to a fraction of the displayed image, then scaled by the width
 * and height last given to setImageSize.
 */
package com.lk.produce.function.clark.view

import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.absoluteValue
import photo.PhotoClickListener

class ClickImageView : AppCompatImageView {
    val TAG = "ClickImageView"

    private var slideListener: OnSlideListener? = null
    constructor(context: Context) : super(context) {
        initGestureDetector()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initGestureDetector()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initGestureDetector()
    }

    private var imageWidth = -1
    private var imageHeight = -1

    /**
     * Maps the drawable's intrinsic bounds through the image matrix to find where the image is
     * drawn in view coordinates, then returns the touch as a fraction of that rectangle. No
     * drawable, or a touch outside the rectangle, gives null. With left 100 and width 400, a touch
     * at x 300 gives (300-100)/400 = 0.5.
     */
    fun getImageCoordinates(imageView: ImageView, touchX: Float, touchY: Float): Pair<Float, Float>? {
        val drawable = imageView.drawable ?: return null
        val imageMatrix = imageView.imageMatrix
        val imageBounds = RectF()
        imageMatrix.mapRect(imageBounds, RectF(0F, 0F, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat()))
        Log.i(TAG, "getImageCoordinates: $imageBounds")
        if (!imageBounds.contains(touchX, touchY)) {
            // 点击位置不在图片范围内
            return null
        }

        val imageX = touchX - imageBounds.left
        val imageY = touchY - imageBounds.top

        val relativeX = imageX / imageBounds.width()
        val relativeY = imageY / imageBounds.height()

        return Pair(relativeX, relativeY)
    }

    private val gestureListener = GestureListener()
    private lateinit var mGestureDetector: GestureDetector
    private fun initGestureDetector() {
        mGestureDetector = GestureDetector(context, gestureListener)
        // Registering as the double-tap listener makes the detector wait out the double-tap
        // timeout, so onSingleTapConfirmed fires only for taps not followed by a second tap.
        mGestureDetector.setOnDoubleTapListener(gestureListener)
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Nothing is reported without a drawable or a start event.
            drawable?.let {
                if (e1 != null) {
                    Log.i(TAG, "onFling: ${e1.x}  ${e1.y}   ${e2.x}  ${e2.y}")
                    // The larger axis decides the direction. Horizontal moves report 0 for
                    // rightward and 1 for leftward; vertical moves report 3 for downward and 2 for
                    // upward. Equal distances count as vertical, and no movement reports nothing.
                    val xDiff = (e2.x - e1.x).absoluteValue
                    val yDiff = (e2.y - e1.y).absoluteValue
                    if (xDiff > yDiff) {
                        if (e2.x > e1.x) {
                            Log.i(TAG, "onFling: 0")
                            slideListener?.onSlide(0)
                        } else if (e1.x > e2.x) {
                            Log.i(TAG, "onFling: 1")
                            slideListener?.onSlide(1)
                        }
                    } else {
                        if (e2.y > e1.y) {
                            Log.i(TAG, "onFling: 3")
                            slideListener?.onSlide(3)
                        } else if (e1.y > e2.y) {
                            Log.i(TAG, "onFling: 2")
                            slideListener?.onSlide(2)
                        }
                    }
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val coordinates = getImageCoordinates(this@ClickImageView, e.x, e.y)
            if (coordinates != null) {
                // The fractions are scaled by the setImageSize values; for example, 0.5 with width
                // 2000 gives x 1000.
                val imageX: Float = coordinates.first * imageWidth
                val imageY: Float = coordinates.second * imageHeight
                photoClickListener?.onPhotoClick(this@ClickImageView, imageX, imageY)
            }
            return super.onSingleTapConfirmed(e)
        }

    }

    private var touchSlop = 0
    /**
     * Stores the source image dimensions that tap positions are scaled by, then shows the
     * drawable.
     */
    fun setImageSize(imageWidth: Int, imageHeight: Int, drawable: Drawable?) {
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        setImageDrawable(drawable)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        super.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_DOWN) {
            Log.i(TAG, "onTouchEvent: ${ev.x}   ${ev.y}")
        }
        mGestureDetector.onTouchEvent(ev)
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view and its detector.
        return true
    }

    private var photoClickListener: PhotoClickListener? = null
    fun setOnPhotoClickListener(photoTapListener: PhotoClickListener) {
        this.photoClickListener = photoTapListener
    }

    fun setSlideDetectListener(listener: OnSlideListener) {
        this.slideListener = listener
    }

    /**
     * Receives the direction code computed in onFling.
     */
    interface OnSlideListener {
        fun onSlide(type: Int)
    }
}
