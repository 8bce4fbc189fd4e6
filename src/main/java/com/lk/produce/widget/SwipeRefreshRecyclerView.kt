/*
 * Wraps a SmartRefreshLayout around a RecyclerView and adds a back-to-top icon and an empty-state
 * view, all inflated from one layout. The init block reads a span count, inflates the layout and
 * then wires the listeners; that order is required because the listeners use views the inflation
 * assigns. Callers hand over an adapter and a refresh callback through setupAdapter, then push
 * data through the setNewData, setData, addData and removeItemAt methods. Each of those methods
 * decides whether the list or the empty view is shown and ends any pull-to-refresh that is still
 * running.
 */
package com.lk.produce.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.chad.library.adapter.base.module.LoadMoreModule

import app.common2.ListUtils
import app.common2.ViewBindings

class SwipeRefreshRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * A value of -1 selects a vertical LinearLayoutManager, and any other value becomes the span
     * count of a GridLayoutManager.
     */
    private var spanCount = -1
    private lateinit var refreshLayout: SmartRefreshLayout
    lateinit var recyclerView: RecyclerView
        private set
    private lateinit var topIv: ImageView
    private var emptyView: View? = null

    private var adapter: BaseQuickAdapter<*, out BaseViewHolder>? = null
    val refreshView: SmartRefreshLayout get() = refreshLayout
    private var refreshListener: (() -> Unit)? = null
    private var topIconDisabled = false

    init {

        val ta = context.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshRecyclerView, defStyleAttr, 0);

        // Reads the first attribute of the styleable by index, falling back to -1 when it is not
        // set.
        spanCount = ta.getInteger(0, -1)

        ta.recycle()

        inflateLayout()
        setupListeners()
    }

    /**
     * An empty list shows the empty view only when isRefreshing is false, so a refresh still in
     * progress does not flash the empty hint. The refresh indicator is finished even when no
     * adapter has been set.
     */
    fun setNewData(models: List<Any>, emptyHint: String?, isRefreshing: Boolean = false) {
        adapter?.let {
            if (ListUtils.isEmpty(models) && !isRefreshing) {
                setEmptyState(true, emptyHint)
            } else {
                setEmptyState(false)
            }
            (it as BaseQuickAdapter<Any, *>).setList(models)
            if (it is LoadMoreModule) {
                it.loadMoreModule.loadMoreComplete()
            }
        }
        refreshLayout.finishRefresh()
    }

    fun setNewDataSimple(models: List<Any>, isRefreshing: Boolean = false) {
        setNewData(models, resources.getString(R.string.text_empty), isRefreshing)
    }

    /**
     * Appends to the current items and can only hide the empty view, never show it. With no
     * adapter it still hides the empty view and ends the refresh.
     */
    fun setData(models: List<Any>) {
        (adapter as BaseQuickAdapter<Any, *>?)?.addData(models)
        if (adapter == null || !ViewBindings.isAdapterEmpty(adapter!!)) {
            setEmptyState(false)
        }
        refreshLayout.finishRefresh()

    }

    fun finishRefresh() {
        refreshLayout.finishRefresh()
    }

    fun addData(position: Int, models: List<Any>) {
        (adapter as BaseQuickAdapter<Any, *>?)?.addData(position, models)
        if (adapter == null || !ViewBindings.isAdapterEmpty(adapter!!)) {
            setEmptyState(false)
        }
        refreshLayout.finishRefresh()
    }

    /**
     * The empty view is only ever shown from here, never hidden, so a list that already has items
     * keeps its current visibility.
     */
    fun refreshEmptyState() {
        if (adapter != null && ViewBindings.isAdapterEmpty(adapter!!)) {
            setEmptyState(true)
        }
        val current = adapter
        if (current is LoadMoreModule) {
            current.loadMoreModule.loadMoreComplete()
        }
        refreshLayout.finishRefresh()
    }

    fun disableTopIcon() {
        topIconDisabled = true
        topIv.visibility = View.GONE
    }

    /**
     * Replaces any earlier adapter, decorations and refresh callback, so calling it again does not
     * stack decorations.
     */
    fun setupAdapter(
        adapter: BaseQuickAdapter<*, out BaseViewHolder>?,
        decoration: RecyclerView.ItemDecoration?,
        animator: RecyclerView.ItemAnimator? = null,
        onRefreshListener: (() -> Unit)?
    ) {
        recyclerView.itemAnimator = animator

        this.adapter = adapter

        // Removing index 0 once per existing decoration clears them all, because the remaining
        // indices shift down after each removal.
        repeat(recyclerView.itemDecorationCount) {
            recyclerView.removeItemDecorationAt(0)
        }
        decoration?.let { recyclerView.addItemDecoration(it) }
        recyclerView.adapter = adapter
        refreshListener = onRefreshListener
    }

    fun autoRefresh(delay: Int = 0) {
        refreshLayout.autoRefresh(delay)
    }



    /**
     * Does nothing when there is no layout manager, no items, or a manager that is not a
     * LinearLayoutManager.
     */
    fun scrollToBottom() {
        val count = recyclerView.layoutManager?.itemCount ?: return
        if (count <= 0) return
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val last = count - 1
        // If the last item is not laid out yet, its height is unknown, so a plain scroll to that
        // position is used.
        val target = lm.findViewByPosition(last) ?: run {
            lm.scrollToPosition(last)
            return
        }
        // For an item 1200 px tall in a 1000 px list, over is 200 and the offset is -200, which
        // lines the item's bottom up with the list's bottom instead of its top.
        val over = target.height - recyclerView.height
        if (over > 0) {
            lm.scrollToPositionWithOffset(last, -over)
        } else {
            lm.scrollToPosition(last)
        }
    }

    private fun setupListeners() {
        refreshLayout.setOnRefreshListener {
            refreshListener?.invoke()
        }

        if (spanCount == -1) {
            recyclerView.layoutManager = LinearLayoutManager(context)
        } else {
            recyclerView.layoutManager = GridLayoutManager(context, spanCount);
        }

        recyclerView.setOnScrollChangeListener { _, _, _, _, _ ->
            val lm = recyclerView.layoutManager as LinearLayoutManager
            val firstVisible = lm.findFirstVisibleItemPosition()
            // For example, the icon appears once position 3 is the first visible item, unless
            // disableTopIcon has been called.
            topIv.visibility = if (firstVisible >= 3 && !topIconDisabled) View.VISIBLE else View.GONE
        }

        // Jumps straight to the top instead of scrolling smoothly, then hides the icon while a 300
        // ms fade-out plays.
        ViewBindings.setSafeClickListener(topIv) {
            recyclerView.scrollToPosition(0)
            val anim = AlphaAnimation(1f, 0f).apply { duration = 300 }
            topIv.startAnimation(anim)
            topIv.visibility = View.GONE
        }
    }

    private fun inflateLayout() {
        // Inflated without attaching and then added as a child, so the views can be looked up
        // before addView.
        val itemView = LayoutInflater.from(context).inflate(R.layout.widget_product_list_view, this, false)
        refreshLayout = itemView.findViewById(R.id.common_refresh)
        recyclerView = itemView.findViewById(R.id.common_rv)

        //取消越界效果
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER;

        topIv = itemView.findViewById(R.id.common_iv_top)
        emptyView = itemView.findViewById(R.id.view_empty)
        addView(itemView)
    }


    fun isRefreshing(): Boolean {
        return refreshLayout.isRefreshing
    }

    fun removeItemAt(index: Int) {
        adapter?.removeAt(index)
        if (adapter != null && ViewBindings.isAdapterEmpty(adapter!!)) {
            setEmptyState(true)
        }
        refreshLayout.finishRefresh()
    }


    /**
     * If the empty view is still a ViewStub, it is inflated the first time it must be shown, and
     * emptyView then holds the inflated view for later toggling. Hiding it while it is still a
     * stub does nothing. A null hint leaves the existing hint text unchanged.
     */
    private fun setEmptyState(show: Boolean, hint: String? = resources.getString(R.string.text_empty)) {
        recyclerView.visibility = if (show) View.GONE else View.VISIBLE
        if (show) {
            topIv.clearAnimation()
            topIv.visibility = View.GONE
        }
        if (emptyView is ViewStub) {
            if (show) {
                emptyView = (emptyView as ViewStub).inflate().also { it?.visibility = View.VISIBLE }
            }
        } else {
            emptyView?.visibility = if (show) View.VISIBLE else View.GONE
        }
        hint?.let { emptyView?.findViewById<TextView>(R.id.tv_empty_hint)?.text = it }
    }
}
