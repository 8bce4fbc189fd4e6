/*
 * A labelled form row with an EditText value, set up from XML attributes for height, required
 * marker, title text and width, hint, default value, editability and bottom divider. Callers read
 * the trimmed text through value and write it through setValue or setTitle.
 */
package com.lk.produce.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.common2.setFontText
import com.lk.produce.R

class InfoItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    val valueView: EditText
    private val titleView: TextView
    private var defaultValue: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.info_item_layout, this)
        val a = context.obtainStyledAttributes(attrs, R.styleable.InfoItemView, defStyleAttr, 0)

        // Without the attribute the height falls back to the info_item_height dimension. It is
        // applied to both the root and the ripple view so that they match.
        val height = a.getDimensionPixelSize(R.styleable.InfoItemView_iiv_height, context.resources.getDimensionPixelSize(R.dimen.info_item_height))
        findViewById<View>(R.id.itemRoot).minimumHeight = height
        findViewById<View>(R.id.ripple_view).minimumHeight = height

        val showRequired = a.getBoolean(R.styleable.InfoItemView_iiv_show_required, false)
        findViewById<View>(R.id.requireTag).visibility = if (showRequired) VISIBLE else INVISIBLE
        val titleString = a.getString(R.styleable.InfoItemView_iiv_title_text) ?: ""
        val titleWidth = a.getDimensionPixelOffset(R.styleable.InfoItemView_iiv_title_width, 0)

        titleView = findViewById<TextView>(R.id.info_title_tv)
        // The width is applied only when the attribute is present, since the default of 0 would
        // otherwise collapse the title.
        if (a.hasValue(R.styleable.InfoItemView_iiv_title_width)) titleView.width = titleWidth
        titleView.text = titleString
        val hintString = a.getString(R.styleable.InfoItemView_iiv_hint_text)
        defaultValue = a.getString(R.styleable.InfoItemView_iiv_default_value_text)

        // The value stays disabled unless iiv_can_edit is true.
        val isEdit = a.getBoolean(R.styleable.InfoItemView_iiv_can_edit, false)

        valueView = findViewById(R.id.info_value_tv)
        valueView.hint = hintString
        valueView.isEnabled = isEdit
        // The default value is applied only here and is never restored later.
        valueView.setText(defaultValue)

        val showBottom = a.getBoolean(R.styleable.InfoItemView_iiv_show_bottom_line, true)

        // The divider is shown by default. When hidden it is GONE, so it frees its space.
        findViewById<View>(R.id.info_line).visibility = if (showBottom) VISIBLE else GONE

        a.recycle()
    }

    val value: String
        get() = valueView.text.toString().trim()

    fun setValue(value: String?, hasFont: Boolean = false) {
        // The hasFont path delegates to setFontText, and the plain path sets the text directly.
        if (hasFont) {
            valueView.setFontText(true, value)
        } else {
            valueView.setText(value)
        }
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }
}
