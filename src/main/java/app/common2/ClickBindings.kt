package app.common2

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * The helpers of ViewBindings.kt for Java callers and for callers that name them through the
 * object. Every click setter here is [setSafeClickListener]: a second tap within its interval is
 * dropped.
 */
object ViewBindings {

    @JvmStatic
    fun setSafeClickListener(view: View, l: View.OnClickListener?) = view.setSafeClickListener(l)

    @JvmStatic
    fun setThrottledClickListener(view: View, validator: Validator?, l: View.OnClickListener?) =
        view.setThrottledClickListener(validator, l)

    @JvmStatic
    fun setClickListener(view: View, l: View.OnClickListener?) = view.setSafeClickListener(l)

    @JvmStatic
    fun setOnClick(view: View, l: View.OnClickListener?) = view.setSafeClickListener(l)

    @JvmStatic
    fun setOnDebouncedClickListener(view: View, l: View.OnClickListener?) = view.setSafeClickListener(l)

    @JvmStatic
    fun bindClick(view: View, l: View.OnClickListener?) = view.setSafeClickListener(l)

    @JvmStatic
    fun bindMaxLength(editText: EditText, maxLength: Int, showTv: TextView) =
        editText.bindMaxLength(maxLength, showTv)

    @JvmStatic
    fun bindInputCounter(editText: EditText, maxLength: Int, showTv: TextView) =
        editText.bindMaxLength(maxLength, showTv)

    /** [target] is enabled only while [textView] holds text. */
    @JvmStatic
    fun bindSendEnable(textView: TextView, target: View) = textView.bindEnabledToText(target)

    @JvmStatic
    fun isAdapterEmpty(adapter: BaseQuickAdapter<*, *>): Boolean = adapter.isAdapterEmpty()

    @JvmStatic
    fun isEmpty(adapter: BaseQuickAdapter<*, *>): Boolean = adapter.isAdapterEmpty()
}

fun View.onSafeClick(l: View.OnClickListener?) = setSafeClickListener(l)

fun View.setOnSafeClickListener(l: View.OnClickListener?) = setSafeClickListener(l)

fun View.bindClick(l: View.OnClickListener?) = setSafeClickListener(l)

fun View.onClick(l: View.OnClickListener?) = setSafeClickListener(l)

fun View.setClickListener(l: View.OnClickListener?) = setSafeClickListener(l)

fun safeClick(view: View, l: View.OnClickListener?) = view.setSafeClickListener(l)

/**
 * A tap anywhere on the list, on a row or between rows, calls [l] with the list as the view.
 * The rows keep their own touch handling; a second tap within 300 ms is dropped.
 */
fun RecyclerView.setClickListener(l: View.OnClickListener?) {
    val list = this
    var lastClickTime = 0L
    val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val current = System.currentTimeMillis()
            if (current - lastClickTime > 300) {
                l?.onClick(list)
            }
            lastClickTime = current
            return false
        }
    })
    addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            detector.onTouchEvent(e)
            return false
        }
    })
}

fun RecyclerView.clickListener(l: View.OnClickListener?) = setClickListener(l)

fun RecyclerView.onClickItem(l: View.OnClickListener?) = setClickListener(l)

fun RecyclerView.OnRangeActionClick(l: View.OnClickListener?) = setClickListener(l)

fun View.bind(l: View.OnClickListener?) = setSafeClickListener(l)
