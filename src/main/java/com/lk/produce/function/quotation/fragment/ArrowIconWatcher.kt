/*
 * Swaps an arrow icon between a clear icon and a blue arrow based on whether the watched text is
 * empty, and marks it selected while text is present.
 */
package com.lk.produce.function.quotation.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView

import com.lk.produce.R

class ArrowIconWatcher(private val arrowIcon: ImageView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    // 有内容时显示清除图标并置为选中状态
    override fun afterTextChanged(s: Editable?) {
        // A null Editable counts as empty, so the icon falls back to the arrow drawable and is
        // deselected.
        val charSequence = s?: ""
        arrowIcon.setImageResource(if (charSequence.isNotEmpty()) R.drawable.ic_baseline_close_24 else R.drawable.selector_icon_arrow_blue)
        arrowIcon.setSelected(!charSequence.isEmpty())
    }

}
