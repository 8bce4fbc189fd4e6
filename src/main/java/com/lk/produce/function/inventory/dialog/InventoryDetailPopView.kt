/*
 * An overlay built around an existing itemView that lists InventoryDetailEntity.LkProductSettleDTO
 * rows. The init block wires the RecyclerView to its own InventoryDetailPopAdapter and a divider
 * decoration, then registers click handling. show makes the overlay visible, animates the inner
 * panel in, replaces the adapter data and rewrites the title with the row count. hide only sets
 * the view to GONE, and a click on the mClLoading view calls it.
 */
package com.lk.produce.function.inventory.dialog

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.setSafeClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.R
import com.lk.produce.function.inventory.InventoryDetailActivity
import com.lk.produce.function.inventory.adapter.InventoryDetailPopAdapter
import com.lk.produce.function.inventory.entity.InventoryDetailEntity
import com.lk.produce.function.inventory.presenter.InventoryDetailPresenter
import mvp.MvpView

class InventoryDetailPopView(
    val activity: InventoryDetailActivity,
    private val presenter: InventoryDetailPresenter,
    private val itemView: View
) : MvpView, View.OnClickListener {

    private val panel = itemView.findViewById<View>(R.id.panel)
    private val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    /**
     * Created here rather than injected, so rows reach it only through show.
     */
    private val adapter = InventoryDetailPopAdapter()

    init {
        recyclerView.adapter = adapter
        // With no item animator, the whole-list replacement in show appears at once, without
        // change animations.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // In pixels, and used both for the gap reserved in getItemOffsets and for the
            // rectangle height in onDraw, so the painted line exactly fills the reserved space.
            private val dividerHeight = 2
            override fun getItemOffsets(
                outRect: Rect,
                position: Int,
                parent: RecyclerView
            ) {
                super.getItemOffsets(outRect, position, parent)
                // Every row first gets this 2-pixel bottom gap. Only the row at the last data
                // position then has it replaced.
                outRect.bottom = dividerHeight
                (parent.adapter as? BaseQuickAdapter<*, *>)?.let { adapter ->
                    if (adapter.data.size - 1 == position) {
                        // When position equals the size of data minus one, the divider gap is
                        // swapped for a larger bottom gap taken from a dimension resource.
                        outRect.bottom = activity.resources.getDimensionPixelSize(2131101132)
                    }
                }
            }

            override fun onDraw(
                canvas: Canvas,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.onDraw(canvas, parent, state)
                val paint = Paint()
                paint.color = parent.resources.getColor(2131034231)
                val childCount = parent.childCount
                // Iterates the currently attached children, not adapter positions.
                for (i in 0 until childCount) {
                    val child = parent.getChildAt(i)
                    if (i != childCount - 1) {
                        //最后一项不绘制分割线
                        val left = child.left
                        // Each rectangle spans the child's width and covers the gap below it. For
                        // example, a child bottom of 120 paints rows 120 to 122.
                        val top = child.bottom
                        val right = child.right
                        val bottom = top + dividerHeight
                        canvas.drawRect(
                            left.toFloat(),
                            top.toFloat(),
                            right.toFloat(),
                            bottom.toFloat(),
                            paint
                        )
                    }
                }
            }
        })

        // Clicks on itemView also reach onClick, but it handles only mClLoading, so they trigger
        // nothing there.
        itemView.setSafeClickListener(this)
        itemView.findViewById<View>(R.id.mClLoading).setSafeClickListener(this)
    }

    fun hide() {
        itemView.visibility = View.GONE
    }

    fun show(list: List<InventoryDetailEntity.LkProductSettleDTO>?) {
        itemView.visibility = View.VISIBLE
        panel.startAnimation(
            AnimationUtils.loadAnimation(
                activity,
                R.anim.inventory_panel_in
            )
        )
        // A null list becomes an empty one, so the title then shows a count of 0.
        adapter.setList(list ?: arrayListOf())
        val span = SpannableStringBuilder("记录明细")
        span.append("（" + adapter.data.size + "）")
        // The span starts right after the fixed title text, so only the appended full-width
        // parenthesised count is coloured, e.g. "（3）" for three rows. EXCLUSIVE_EXCLUSIVE keeps
        // text later inserted at either edge uncoloured.
        span.setSpan(
            ForegroundColorSpan(activity.getColor(2131034233)),
            "记录明细".length,
            span.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        titleView.text = span
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mClLoading -> {
                hide()
            }
        }
    }
}
