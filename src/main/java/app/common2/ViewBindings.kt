/*
 * Extension helpers that tie view state to text edits and throttle clicks. The watchers react only
 * to later edits, so the enabled state, delete-icon visibility and counter do not reflect text
 * already present when they are attached.
 */
package app.common2

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter

fun TextView.bindEnabledToText(targetView: View) {
    addTextChangedListener(object : SimpleTextWatcher() {
        override fun afterTextChanged(s: android.text.Editable?) {
            super.afterTextChanged(s)
            targetView.isEnabled = (s?.length ?: 0) != 0
        }
    })
}

fun TextView.bindDeleteIcon(deleteIcon: View, onClear: (() -> Unit)? = null) {
    addTextChangedListener(object : SimpleTextWatcher() {
        override fun afterTextChanged(s: android.text.Editable?) {
            super.afterTextChanged(s)
            deleteIcon.visibility = if ((s?.length ?: 0) == 0) View.GONE else View.VISIBLE
        }
    })
    deleteIcon.setSafeClickListener {
        text = null
        onClear?.invoke()
    }
}

fun EditText.bindMaxLength(maxLength: Int, showTv: TextView) {
    addTextChangedListener(object : SimpleTextWatcher() {
        @SuppressLint("SetTextI18n")
        override fun afterTextChanged(s: android.text.Editable?) {
            super.afterTextChanged(s)
            val len = s?.length ?: 0
            showTv.text = "$len/$maxLength"
            if (len > maxLength) {
                // Calling setText re-enters afterTextChanged with len equal to maxLength, so
                // pasting 12 characters with maxLength 10 shows 12/10, then 10/10.
                val cut = s!!.subSequence(0, maxLength).toString()
                setText(cut)
                setSelection(maxLength)
            }
        }
    })
}

fun View.setSafeClickListener(l: View.OnClickListener?) = setThrottledClickListener(null, l)

fun View.setThrottledClickListener(
    validator: Validator? = null,
    l: View.OnClickListener?
) {

    // 距上次点击不足 300 ms 的点击会被忽略
    var lastClickTime = 0L
    setOnClickListener(View.OnClickListener { _ ->
        if (validator != null && !validator.validate()) return@OnClickListener
        val current = System.currentTimeMillis()
        if (current - lastClickTime > 300) {
            l?.onClick(this)
        }
        // The time is recorded even for ignored clicks, so taps 200 ms apart keep being ignored
        // after the first one; a failed validator returns before this, leaving the time unchanged.
        lastClickTime = current
    })
}

/**
 * True only when there is no header, no footer and no data item.
 */
fun BaseQuickAdapter<*, *>.isAdapterEmpty(): Boolean =
    !this.hasHeaderLayout() && !this.hasFooterLayout() && this.data.size == 0
