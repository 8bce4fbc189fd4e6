/*
 * A one-line filter row that shows a title and the chosen CommonFilter, and opens an
 * OptionPickerDialog over a supplied list when tapped. The selection is kept in two places that
 * must stay in step: selectData and the isSelect flags on the list items. InputWatcher resets both
 * whenever the value text becomes empty. Once a value is shown, the arrow icon also works as a
 * clear button. When the list is empty or clicks are intercepted, taps go to a separate click
 * callback instead of the picker, so setData must run before a tap can open it.
 */
package com.lk.produce.widget

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.picker.OptionPickerDialog
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import app.common2.ListUtils
import app.common2.setSafeClickListener

class FilterSinglePickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Readable from outside but written only by setData, the picker result and InputWatcher.
     */
    var selectData: CommonFilter? = null
        private set
    private var onSelectListener: OnSelectListener? = null

    val valueView: TextView
    private var dataList: List<CommonFilter> = arrayListOf()
    /**
     * When true, taps skip the picker and go to clickCallback even if data is loaded.
     */
    private var interceptClick = false
    private var clickCallback: View.OnClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.filter_single_pick_layout, this)
        val titleView = findViewById<TextView>(R.id.title_tv)
        valueView = findViewById<TextView>(R.id.sig_tv)
        val arrowIv = findViewById<ImageView>(R.id.arrowIv)
        valueView.addTextChangedListener(InputWatcher(arrowIv, this))
        // InputWatcher marks the arrow selected only while text is shown, so a selected arrow
        // means clear and an unselected one means open.
        arrowIv.setSafeClickListener {
            if (arrowIv.isSelected) {
                // Clearing the text first lets InputWatcher drop selectData and the item flags
                // before the listener hears about the null.
                valueView.text = null
                onSelectListener?.onSelect(null)
            } else {
                onClick(this@FilterSinglePickView)
            }
        }
        val a = context.obtainStyledAttributes(attrs, R.styleable.FilterSinglePickView, defStyleAttr, 0)
        val titleString = a.getString(R.styleable.FilterSinglePickView_fspv_title_text)
        titleView.text = titleString ?: ""
        // -1 marks a missing attribute, and in that case the title width is left unbounded.
        val titleWidth = a.getDimensionPixelSize(R.styleable.FilterSinglePickView_fspv_title_width, -1)
        if (titleWidth != -1) {
            titleView.maxWidth = titleWidth
        }
        val mainHeight = a.getDimensionPixelSize(R.styleable.FilterSinglePickView_fspv_main_height, -1)
        if (mainHeight > 0) {
            findViewById<View>(R.id.mainRoot).minimumHeight = mainHeight
        }
        val hintString = a.getString(R.styleable.FilterSinglePickView_fspv_hint_text) ?: ""
        // A missing or empty hint attribute falls back to the built-in hint.
        valueView.hint = if (TextUtils.isEmpty(hintString)) "选择" else hintString
        val showBottom = a.getBoolean(R.styleable.FilterSinglePickView_fspv_show_bottom_line, false)
        findViewById<View>(R.id.bottomLine).visibility = if (showBottom) VISIBLE else INVISIBLE
        a.recycle()

        setSafeClickListener(this)
    }

    fun setInterceptClick(intercept: Boolean) {
        interceptClick = intercept
    }

    private fun showPicker() {
        // The dialog needs an Activity, so from any other context a tap does nothing.
        if (context !is Activity) {
            return
        }

        OptionPickerDialog(context as Activity, selectData, dataList) { _, data ->
            valueView.text = (data as? CommonFilter)?.provideText()
            dataList.forEach { it.isSelect = false }
            (data as? CommonFilter)?.isSelect = true
            val item = data as? CommonFilter
            selectData = item
            onSelectListener?.onSelect(item)
        }.show()
    }

    fun <T> setDataAndPick(datas: List<T>) where T : CommonFilter {
        setData(datas)
        showPicker()
    }

    override fun onClick(v: View?) {
        // A picker opens only when data exists and clicks are not intercepted; otherwise the tap
        // is forwarded to clickCallback, which may be null.
        if (!ListUtils.isEmpty(dataList) && !interceptClick) {
            showPicker()
        } else {
            clickCallback?.onClick(v)
        }
    }

    fun <T> setData(datas: List<T>) where T : CommonFilter {
        dataList = datas
        val selectList = dataList.filter { it.isSelect }
        // Only the first item flagged isSelect counts, and with none flagged both the selection
        // and the text become null.
        val selectData = selectList.getOrNull(0)
        this.selectData = selectData
        valueView.text = selectData?.provideText()
        // The listener is called even when nothing is selected. It reads selectData after the text
        // update, so an item whose text is empty is reported as null.
        onSelectListener?.onSelect(this.selectData)
    }

    fun setOnClickCallBack(onClickListener: View.OnClickListener) {
        clickCallback = onClickListener
    }

    fun setOnSelectListener(onSelectListener: OnSelectListener) {
        this.onSelectListener = onSelectListener
    }

    fun setTextValue(value: String?) {
        valueView.text = value
    }

    interface OnSelectListener {
        fun onSelect(data: CommonFilter?)
    }

    class InputWatcher(private val imageView: ImageView, private val picker: FilterSinglePickView) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        /**
         * Swaps the arrow between open and clear icons; the selected flag drives the arrow's click
         * branch.
         */
        override fun afterTextChanged(s: Editable?) {
            val isEmpty = s == null || s.isEmpty()
            imageView.setImageResource(if (isEmpty) R.drawable.common_list_down_icon else R.drawable.common_filter_clear_icon)
            imageView.isSelected = !isEmpty

            if (isEmpty) {
                picker.selectData = null
                picker.dataList.forEach { it.isSelect = false }
            }
        }
    }
}
