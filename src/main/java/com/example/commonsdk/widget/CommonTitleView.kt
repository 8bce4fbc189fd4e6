/*
 * Title bar view that inflates its own layout and wires a back icon that finishes the hosting
 * Activity. It reads the title text, divider visibility and bold flag from the CommonTitleView XML
 * attributes. Callers can later restyle the title through applyTitle or setTitle and toggle the
 * divider. They can also fetch the back icon, the right container, a right icon or a right text
 * view; the right icon and text are looked up only on first request and made visible then.
 */
package com.example.commonsdk.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.commonsdk.R

class CommonTitleView : RelativeLayout {

    private lateinit var titleView: TextView
    private lateinit var mRightContainer: LinearLayout
    private var titleText = ""
    private lateinit var backIcon: ImageView
    private lateinit var dividerView: View
    private var showDivider = false
    private var mRightIconIv: ImageView? = null
    private var mRightTitle: TextView? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        // Inflating into this view makes the layout's views part of it, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.common_title_layout, this, true)
        titleView = findViewById(R.id.common_title_tv)
        mRightContainer = findViewById(R.id.right_part_ll)
        backIcon = findViewById(R.id.common_iv_back)
        backIcon.setOnClickListener { view ->
            run {
                onBackClick(view)
            }
        }
        dividerView = findViewById<View>(R.id.common_title_line)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView, defStyleAttr, 0) // 获取自定义属性
        titleText = typedArray.getString(R.styleable.CommonTitleView_title) ?: ""
        showDivider = typedArray.getBoolean(R.styleable.CommonTitleView_titleShowDivider, false)
        var bold: Boolean = typedArray.getBoolean(R.styleable.CommonTitleView_titleBold, false)
        typedArray.recycle() // 释放TypedArray对象
        titleView.text = titleText
        if (bold) {
            titleView.paint.setFakeBoldText(true)
        }
        // INVISIBLE rather than GONE keeps the divider's space in the layout while it is hidden.
        dividerView.visibility = if (showDivider) View.VISIBLE else View.INVISIBLE
    }

    private fun onBackClick(view: View) {
        // When context is not an Activity, for example a wrapper context, the back click does
        // nothing.
        if (context is Activity) {
            (context as Activity).finish()
        }
    }

    fun setDividerVisible(visible: Boolean) {
        dividerView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun applyTitle(
        title: String,
        textColor: String?,
        textSize: Float = 0f,
        bold: Boolean = false,
    ) {
        // Color.parseColor throws for an unknown color string such as "red1". The catch logs it
        // and skips the remaining styling, but the title text below is still set.
        try {
            if (!TextUtils.isEmpty(textColor)) {
                titleView.apply {
                    this.setTextColor(Color.parseColor(textColor))
                }
            }
            // Size is in raw pixels; the default 0 or any negative value keeps the current size.
            if (textSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
            // Fake bold is only ever turned on here, so passing false leaves an already bold title
            // bold.
            if (bold) {
                titleView.paint.setFakeBoldText(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        titleView.text = title
    }

    fun setTitle(title: String) {
        applyTitle(title, null)
    }

    fun getBackIv(): ImageView {
        return backIcon
    }

    fun getRightIconIv(): ImageView {
        // The first call looks up the view and makes it visible; later calls return the cached
        // view without touching its visibility.
        if (mRightIconIv == null) {
            mRightIconIv = findViewById(R.id.common_right_icon_iv)
            mRightIconIv!!.setVisibility(VISIBLE)
        }
        return mRightIconIv!!
    }

    fun getRightPart(): LinearLayout {
        return mRightContainer
    }


    fun getRightTextTv(): TextView {
        if (mRightTitle == null) {
            mRightTitle = findViewById(R.id.common_right_tv)
            mRightTitle!!.setVisibility(VISIBLE)
        }
        return mRightTitle!!
    }
}
