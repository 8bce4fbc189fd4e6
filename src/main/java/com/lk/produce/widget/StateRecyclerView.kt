/*
 * Wraps a RecyclerView in a FrameLayout with a back-to-top icon and an empty-state view, all
 * inflated from one layout at construction. Callers attach a BaseQuickAdapter with
 * setAdapterWithDecoration, then push rows through setData or removeItemAt. setData shows either
 * the list or the empty view depending on whether the models list is empty, while removeItemAt and
 * checkEmptyState can only switch to the empty view. Scroll events show the top icon once the
 * first visible row reaches position 3, unless hideTopIcon has turned it off for good. The empty
 * view may start as a ViewStub, which is inflated the first time it is needed.
 */
package com.lk.produce.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.chad.library.adapter.base.module.LoadMoreModule
import app.common2.ListUtils
import app.common2.isAdapterEmpty
import app.common2.setSafeClickListener

open class StateRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    lateinit var recyclerView: RecyclerView
    lateinit var topIv: ImageView
    /**
     * Holds either the layout's ViewStub or, once showEmpty has inflated it, the real empty view;
     * showEmpty checks which one it has.
     */
    private var emptyView: View? = null
    private var adapter: BaseQuickAdapter<out Any, out BaseViewHolder>? = null
    /**
     * Once hideTopIcon sets this, nothing in this class clears it, so later scrolls keep the icon
     * hidden.
     */
    private var topHidden = false

    /**
     * initViews must run first because initListeners reads the lateinit recyclerView and topIv
     * that it assigns.
     */
    init {
        initViews()
        initListeners()
    }

    /**
     * Never hides the empty view, only shows it. It also marks a pending load-more as complete
     * even when no rows arrived.
     */
    fun checkEmptyState() {
        if (adapter?.isAdapterEmpty() == true) {
            showEmpty(true)
        }

        val current = adapter
        if (current is LoadMoreModule) {
            val helper = current.loadMoreModule
            helper?.loadMoreComplete()
        }
    }

    /**
     * Hides the icon while the first visible row is 0, 1 or 2; for example, firstPosition 5 shows
     * it unless topHidden is set. A layout manager that is not linear leaves the icon as it is.
     */
    private fun onScrollChanged(
        view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int
    ) {

        (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
            ?.let { firstPosition ->
                topIv.visibility = if (firstPosition < 3 || topHidden) View.GONE else View.VISIBLE
            }
    }

    fun setAdapterWithDecoration(adapter: BaseQuickAdapter<out Any, out BaseViewHolder>?, decoration: RecyclerView.ItemDecoration?) {
        this.adapter = adapter
        // Clears every existing decoration so that repeated calls do not stack decorations.
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration)
        }
        recyclerView.adapter = adapter
    }

    private fun onTopIconClick(view: View) {
        // Jumps straight to the first row, then fades the icon out over 300 ms and sets it GONE.
        recyclerView.scrollToPosition(0)

        val alphaAnimation = AlphaAnimation(1.0f, 0.0f).apply {
            duration = 300
        }

        topIv.startAnimation(alphaAnimation)
        topIv.visibility = View.GONE
    }


    /**
     * Does nothing until an adapter is set. The cast lets the adapter's typed setList accept the
     * untyped models.
     */
    fun setData(models: List<Any>) {
        adapter?.let {
            if (ListUtils.isEmpty(models)) showEmpty(true) else showEmpty(false)
            (it as BaseQuickAdapter<Any, *>).setList(models)

            if (it is LoadMoreModule) {
                it.loadMoreModule.loadMoreComplete()
            }
        }
    }

    fun hideTopIcon() {
        topHidden = true
        topIv.visibility = View.GONE
    }

    fun initListeners() {
        // Installs a default linear layout manager. After setLayoutManger replaces it with one
        // that is not linear, onScrollChanged and scrollToBottom do nothing.
        this.recyclerView.layoutManager = LinearLayoutManager(context)
        this.recyclerView.setOnScrollChangeListener(::onScrollChanged)
        this.topIv.setSafeClickListener(::onTopIconClick)
    }


    fun initViews() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.view_state_recyclerview, this, false)

        recyclerView = contentView.findViewById(R.id.common_rv)
        // Turns off item change animations for this list.
        recyclerView.itemAnimator = null
        topIv = contentView.findViewById(R.id.common_iv_top)
        emptyView = contentView.findViewById(R.id.common_no_data)
        this.addView(contentView)
    }

    /**
     * Only switches to the empty view when the last row goes; it never hides the empty view again.
     */
    fun removeItemAt(position: Int) {
        adapter?.removeAt(position)
        if (adapter?.isAdapterEmpty() == true) {
            showEmpty(true)
        }
    }


    /**
     * If the last row is laid out and taller than the list, it is offset so that its bottom edge
     * lines up with the list's bottom. For example, a 800 px row in a 600 px list gives moveHeight
     * 200 and offset -200. Otherwise it uses a plain scrollToPosition.
     */
    fun scrollToBottom() {
        val itemCount = recyclerView.layoutManager?.itemCount ?: 0
        if (itemCount > 0) {
            val lastIndex = itemCount - 1
            when (val layoutManager = recyclerView.layoutManager) {
                is LinearLayoutManager -> {
                    val lastView = layoutManager.findViewByPosition(lastIndex)
                    if (lastView != null) {
                        val lastViewHeight = lastView.height
                        val moveHeight = lastViewHeight - recyclerView.height
                        if (moveHeight > 0) {
                            layoutManager.scrollToPositionWithOffset(lastIndex, -moveHeight)
                        } else {
                            layoutManager.scrollToPosition(lastIndex)
                        }
                    } else {
                        layoutManager.scrollToPosition(lastIndex)
                    }
                }
            }
        }
    }


    /**
     * Clears any running fade on the top icon before hiding it. Hiding does nothing to a stub that
     * has not been inflated yet.
     */
    fun showEmpty(show: Boolean) {
        recyclerView.visibility = if (show) View.GONE else View.VISIBLE
        if (show) {
            topIv.clearAnimation()
            topIv.visibility = View.GONE
        }
        when (emptyView) {
            is ViewStub -> {
                if (show) {
                    // The inflated view takes the stub's place in the hierarchy, and storing it
                    // here sends later calls to the else branch.
                    emptyView = (emptyView as ViewStub).inflate()?.also { it.visibility = View.VISIBLE }
                }
            }
            else -> emptyView?.visibility = if (show) View.VISIBLE else View.GONE
        }
    }


    fun setLayoutManger(layoutManager: RecyclerView.LayoutManager) {
        recyclerView.layoutManager = layoutManager
    }

}
