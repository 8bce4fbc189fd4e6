/*
 * Hosts a SmartRefreshLayout around a container view, plus loading and error views, all inflated
 * from one layout and added as the first child. When declared in XML with one child,
 * onFinishInflate moves that child into the container; addContentView does the same for layouts
 * inflated in code. Each pull-to-refresh is forwarded to refreshCallBack. showLoading,
 * showContentAndFinish and showEmptyState drive a three-state switch in which visible content is
 * never replaced by loading or error. The latter two also end the refresh animation.
 */
package com.lk.produce.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.lk.produce.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

class SwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The inflated body; onFinishInflate compares child 0 against it to find the child declared in
     * XML.
     */
    private lateinit var itemView: View
    private lateinit var refreshLayout: SmartRefreshLayout

    private lateinit var containView: FrameLayout
    lateinit var loadingView: View
    private lateinit var errorView: View

    /**
     * While this is null, a pull-to-refresh only shows the header.
     */
    var refreshCallBack: (() -> Unit)? = null
    val refreshView: SmartRefreshLayout get() = refreshLayout

    init {
        initViews()
        initRefreshListener()
    }

    private fun onRefresh(layout: RefreshLayout) {
        refreshCallBack?.invoke()
    }

    fun initRefreshListener() {
        this.refreshLayout.setOnRefreshListener(::onRefresh)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Two children means the body at index 0 plus one XML child; any other count or order is
        // left as it is.
        if (childCount == 2) {
            val targetView = getChildAt(0)
            if (targetView == itemView) {
                val realTarget = getChildAt(1)
                removeView(realTarget)
                containView.addView(realTarget)
            }
        }
    }

     fun initViews() {
        val body = LayoutInflater.from(context).inflate(R.layout.view_refresh_layout, this, false)
        this.itemView = body
        refreshLayout = body.findViewById(R.id.common_refresh)
        containView = body.findViewById(R.id.common_view_container)
        loadingView = body.findViewById(R.id.loading_rl)
        errorView = body.findViewById(R.id.common_no_data)
        this.addView(body)
    }

    fun addContentView(@LayoutRes layoutId: Int): View {
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(layoutId, containView, false)
        containView.addView(contentView)
        return contentView
    }

    /*** 状态控制 */

    // state: 1 = loading, 2 = content, 3 = error
    private fun switchState(state: Int, msg: String? = resources.getString(R.string.error_common)) {
        // msg defaults to the common error string, so showContentAndFinish still writes that text
        // into the hidden error label.
        when (state) {
            1 -> {
                // The spinner appears only on a first load: after content or an error has been
                // shown, a later showLoading leaves them in place and keeps loading hidden.
                loadingView.visibility = if (containView.visibility == View.VISIBLE || errorView.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            2 -> {
                containView.visibility = View.VISIBLE
                loadingView.visibility = View.GONE

                showError(false, msg)
            }
            3 -> {
                // The error shows only if content has never been made visible, so a failed reload
                // keeps the old content on screen.
                val showError = containView.visibility != View.VISIBLE
                showError(showError, msg)
                loadingView.visibility = View.GONE
            }
        }
    }

    fun showLoading() {
        switchState(1)
    }

    /**
     * A stub is only inflated when shown. The label lookup is null-safe, so the text is skipped
     * when the view has no error_tv.
     */
    fun showError(show: Boolean, msg: String?) {
        when (errorView) {
            is ViewStub -> {
                if (show) {
                    // The inflated root takes the stub's place, so later calls take the else
                    // branch.
                    errorView = (errorView as ViewStub).inflate()
                    errorView.visibility = View.VISIBLE
                }
            }
            else -> {
                if(show) {
                    errorView.visibility = View.VISIBLE
                } else {
                    errorView.visibility = View.GONE
                }
            }
        }
        msg?.let {
            errorView.findViewById<TextView>(R.id.error_tv)?.text = it
        }
    }

    /**
     * 展示内容
     */
    fun showContentAndFinish() {
        switchState(2)
        refreshLayout.finishRefresh()
    }

    /**
     * 展示空界面
     */
    fun showEmptyState(msg: String? = null) {
        // A null msg leaves the error label's current text unchanged.
        switchState(3, msg)
        refreshLayout.finishRefresh()
    }

}
