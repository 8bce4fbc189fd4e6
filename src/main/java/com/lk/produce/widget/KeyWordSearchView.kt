/*
 * Wraps an inflated search row, an EditText plus a clear button, and reports edits and submissions
 * to one KeywordListener. Every text change goes through the watcher, which forwards changed text
 * and shows or hides the clear button. The IME search action and the clear button both submit.
 * init must run before any other member touches etSelect or llKeywordClose, and every constructor
 * calls it.
 */
package com.lk.produce.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.lk.produce.R
import app.common2.AppUtils
import app.common2.SimpleTextWatcher
import app.common2.ViewBindings

/**
 * 关键词搜索
 */
class KeyWordSearchView : LinearLayout {
    interface KeywordListener {

        /**
         * 编辑时的回调
         */
        fun onKeywordChanged(keyword: String) {}

        /**
         * 点击搜索或清空时，执行的回调
         */
        fun onKeywordSubmitted(keyword: String)
    }

    /** The name most callers use. */
    interface OnKeywordListener : KeywordListener

    private var listener: KeywordListener? = null

    /**
     * Last text passed to onKeywordChanged, kept so the watcher can skip repeats; it starts empty,
     * so the first character typed into an empty field is reported at once.
     */
    private var keyword: String = ""
    private val textWatcher: SimpleTextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable) {
            //输入的内容变化的监听
            val isSameKeyword = editable.toString().trim() == keyword
            // The new text is trimmed for the comparison, but the stored and reported text are
            // not; after "ab", typing a space gives trimmed "ab", so nothing is reported and
            // keyword stays "ab".
            if (!isSameKeyword) {
                listener?.onKeywordChanged(etSelect?.text?.toString() ?: "")
                this@KeyWordSearchView.keyword = etSelect?.text?.toString() ?: ""
            }
            // This runs on every change, including setText calls, so the clear button follows the
            // field even when the keyword counts as unchanged.
            llKeywordClose.visibility = if (editable.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only the search action is consumed by returning true; other IME actions fall through to the
     * default handling.
     */
    private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 隐藏键盘
            AppUtils.setKeyboardVisible(false, etSelect)
            listener?.onKeywordSubmitted(etSelect?.text?.toString() ?: "")
            return true
        } else false
    }

    private fun onCloseClick(v: View?) {
        llKeywordClose.visibility = View.GONE
        // Clearing runs the watcher first, which reports an empty onKeywordChanged when the
        // keyword was non-empty; the empty submit comes after that.
        etSelect?.setText(null)
        listener?.onKeywordSubmitted("" + (etSelect?.text?.toString() ?: ""))
    }

    /**
     * An empty field reads as null rather than an empty string. Writing goes through setText, so
     * the watcher and listener fire as they do for typing.
     */
    var text: String?
        get() {
            val data = etSelect.text.toString()
            return if (!TextUtils.isEmpty(data)) {
                data
            } else null
        }
        set(text) {
            etSelect?.setText(text)
        }
    private lateinit var rootView: View
    private lateinit var llKeywordClose: View
    private lateinit var etSelect: EditText

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val styledAttributes =
            context.obtainStyledAttributes(
                attrs, R.styleable.KeyWordSearchView, defStyleAttr, 0
            )
        orientation = HORIZONTAL
        // The layout is inflated without attaching so it can be added as the single child below,
        // and the lookups that follow rely on its ids et_select and ll_close.
        rootView = LayoutInflater.from(context).inflate(R.layout.week_keyword_search_lay, this, false)
        etSelect = rootView.findViewById<View>(R.id.et_select) as EditText
        val hint = styledAttributes.getString(R.styleable.KeyWordSearchView_etHint) ?: ""
        if (!TextUtils.isEmpty(hint)) {
            etSelect.hint = hint
        }
        llKeywordClose = rootView.findViewById<View>(R.id.ll_close)
        etSelect.addTextChangedListener(textWatcher)
        etSelect.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(
                v, actionId, event
            )
        }
        ViewBindings.setSafeClickListener(llKeywordClose, ::onCloseClick)
        addView(rootView)
        styledAttributes.recycle()
    }

    /**
     * Clicks and long clicks are turned off whatever the flag says; only isEnabled follows enable.
     */
    fun setEditEnable(enable: Boolean) {
        etSelect.isClickable = false
        etSelect.isLongClickable = false
        etSelect.isEnabled = enable
    }

    fun setListener(listener: KeywordListener?) {
        this.listener = listener
    }

}
