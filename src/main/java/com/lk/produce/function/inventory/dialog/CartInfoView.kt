/*
 * Drives the cart panel: it loads cart items page by page through the presenter, lists them with
 * CartInfoAdapter, and handles the presenter's replies in onSuccess, keyed on each ApiResponse
 * type. Plus and minus taps send quantity updates, and clear-cart sends a delete request. Each
 * successful reply updates the list in place, or hides the panel and asks InventoryActivity to
 * refresh. The page, pageSize and totalCount fields are shared between loadPage, onLoadMore and
 * the cart-info reply, so a page number is stored before its request and the reply for page 1
 * resets the list.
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
import android.view.View.GONE
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.R
import com.lk.produce.function.inventory.InventoryActivity
import com.lk.produce.function.inventory.adapter.CartInfoAdapter
import com.lk.produce.function.inventory.entity.CartDeleteParam
import com.lk.produce.function.inventory.entity.InventoryEntity
import com.lk.produce.function.inventory.entity.InventoryParam
import com.lk.produce.function.inventory.entity.UpdateCartParam
import com.lk.produce.function.inventory.presenter.InventoryPresenter
import app.common2.isAdapterEmpty
import app.common2.setSafeClickListener
import kotlin.math.max
import kotlin.math.min
import mvp.ApiResponse
import mvp.MvpView

class CartInfoView(
    val context: InventoryActivity,
    val presenter: InventoryPresenter,
    private val itemView: View
) : MvpView, View.OnClickListener {

    private val contentLayout: View = itemView.findViewById(R.id.cart_content_layout)
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.cart_recycler)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val clearCartView = itemView.findViewById<View>(R.id.clear_cart)

    /**
     * Item-child taps reach this listener only for plus and minus, the ids CartInfoAdapter
     * registers. Both send the target quantity rather than a delta, and the list changes only when
     * the add-cart-product-success reply comes back.
     */
    private val adapter = CartInfoAdapter().apply {
        loadMoreModule.setOnLoadMoreListener {
            onLoadMore(this@CartInfoView)
        }
        setOnItemChildClickListener { baseAdapter, view, position ->
            val item = baseAdapter.getItemOrNull(position) as? InventoryEntity ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.plus -> {
                    // The new quantity is capped at the stock count: with productCount 5 and count
                    // 5 the request still carries 5.
                    presenter.addCartProductCount(
                        UpdateCartParam(item.id, min(item.productCount.toInt() + 1, item.count))
                    )
                }

                R.id.minus -> {
                    // Floors at zero, so productCount 0 sends 0 again rather than -1.
                    val quantity = max(item.productCount.toInt() - 1, 0)
                    // Removing the last remaining product clears the whole cart
                    if (quantity == 0 && baseAdapter.data.size == 1) {
                        // Goes through the clear-cart view's click so the same onClick branch
                        // issues the clear request.
                        clearCartView.performClick()
                    } else
                        presenter.addCartProductCount(UpdateCartParam(item.id, quantity))
                }
            }
        }
    }
    /**
     * Mirrors every item appended to the adapter and is cleared together with it on a page-1
     * reply. Page and totalCount are read by onLoadMore to decide whether another page exists.
     */
    private val cartItems = mutableListOf<InventoryEntity>()
    private var page = 1
    private val pageSize = 20
    private var totalCount = 0
    init {
        recyclerView.adapter = adapter
        // With no item animator, setData in the quantity reply rebinds a row in place without a
        // change animation.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, itemPosition, parent)
                // Each row gets a 2-pixel bottom gap, which onDraw fills with the divider colour.
                outRect.bottom = 2
                val adapter = parent.adapter as? BaseQuickAdapter<*, *> ?: return
                // Position data.size is the row just after the last cart item, such as the
                // load-more footer; with 3 items, position 3 gets the larger dp60 bottom gap
                // instead.
                if (adapter.data.size == itemPosition) {
                    outRect.bottom = context.resources.getDimensionPixelSize(R.dimen.dp60)
                }
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                val paint = Paint().apply {
                    color = parent.resources.getColor(R.color.color_f2f2f2)
                }
                val count = parent.childCount
                for (i in 0 until count) {
                    val v: View = parent.getChildAt(i)
                    // The last visible child gets no divider, so no line is drawn under the
                    // bottom-most row on screen.
                    if (i == count - 1) continue
                    val left: Float = v.left.toFloat()
                    val top: Float = v.bottom.toFloat()
                    val right: Float = v.right.toFloat()
                    val bottom = top + 2
                    c.drawRect(left, top, right, bottom, paint)
                }
            }
        })
        // The root view is registered too; its taps reach onClick, where only the close and
        // clear-cart ids have a branch.
        itemView.setSafeClickListener(this)
        clearCartView.setSafeClickListener(this)
        itemView.findViewById<View>(R.id.close).setSafeClickListener(this)
    }

    fun hide() {
        itemView.visibility = GONE
    }

    // Loads the next page, or ends loading once all known items are shown
    private fun onLoadMore(cartInfoView: CartInfoView) {
        // Worked example: with pageSize 20 and totalCount 45, page 2 covers 40 < 45, so page 3 is
        // requested; on page 3, 60 >= 45 ends loading.
        if (cartInfoView.pageSize * cartInfoView.page >= cartInfoView.totalCount) {
            cartInfoView.adapter.loadMoreModule.loadMoreEnd()
            return
        }
        cartInfoView.loadPage(cartInfoView.page + 1)
    }

    fun loadPage(page: Int) {
        // The page is stored before the request so onSuccess can tell whether the reply is for
        // page 1 and must reset the list.
        this.page = page
        presenter.queryCartInfo(InventoryParam(this.page, pageSize))
    }

    fun refresh() {
        loadPage(1)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.close -> hide()
            // Delete type 1 is the value the cart-del-success branch checks before hiding the
            // panel and refreshing the activity.
            R.id.clear_cart -> presenter.clearCart(CartDeleteParam(1))
        }
    }

    override fun onError(data: Any?) {
        super.onError(data)
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data !is ApiResponse<*>) return
        if (data.type == "cart-info-success") {
            // The cast is unchecked; a reply of this type is expected to carry a list of
            // InventoryEntity.
            val infoList = data.data as MutableList<InventoryEntity>
            // code carries the server's total, which decides when load-more ends.
            totalCount = data.code
            // A page-1 reply replaces the list. An empty cart hides the panel and returns before
            // loadMoreComplete. A non-empty one clears the old rows, shows the panel and plays the
            // enter animation, and the items are then appended below.
            if (page == 1) {
                if (infoList.isEmpty()) {
                    itemView.visibility = GONE
                    return
                } else {
                    cartItems.clear()
                    adapter.setList(null)
                    itemView.visibility = View.VISIBLE
                    contentLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flytoup_enter_anim))
                }
            }
            cartItems.addAll(infoList)
            adapter.addData(infoList)
            // The title counts the loaded rows, not totalCount. The span starts at index 5, just
            // after the five-character fixed prefix, so only the appended bracketed count is
            // coloured.
            titleView.text = SpannableStringBuilder("已选择商品").let {
                it.append("（${adapter.data.size}）")
                it.setSpan(
                    ForegroundColorSpan(context.getColor(R.color.color_007AFF)),
                    5,
                    it.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                it
            }
            // Marks this page done so the load-more footer can trigger onLoadMore again.
            adapter.loadMoreModule.loadMoreComplete()
        } else if (data.type == "cart-del-success") {
            // A code of 1 means the delete succeeded. Only a successful whole-cart delete, type 1,
            // hides the panel and refreshes the activity; a failure leaves the panel as it is.
            val success = data.code == 1
            val param = data.data as CartDeleteParam
            if (param.deleteType == 1) {
                if (success) {
                    hide()
                    context.refreshData()
                }
            }
        } else if (data.type == "add-cart-product-success") {
            (data.data as? UpdateCartParam)?.let { param ->
                var index = -1
                var item: InventoryEntity? = null
                // Every row whose id matches gets the confirmed quantity, and index and item end
                // up pointing at the last match.
                adapter.data.forEachIndexed { i, inventoryEntity ->
                    if (inventoryEntity.id == param.id) {
                        inventoryEntity.productCount = param.productCount
                        index = i
                        item = inventoryEntity
                    }
                }
                if (index != -1) {
                    // A quantity of 0 or less removes the row, and if that leaves the list empty
                    // the panel hides and the activity reloads. Otherwise setData rebinds the row
                    // so its plus and minus states are recomputed.
                    if ((item?.productCount?.toInt() ?: 0) <= 0) {
                        adapter.removeAt(index)
                        if (adapter.isAdapterEmpty()) {
                            hide()
                            context.refreshData()
                        }
                    } else {
                        adapter.setData(index, item!!)
                    }
                    // The activity is told about the changed item whether the row was removed or
                    // kept.
                    context.updateProductCount(item, true)
                }
            } ?: return
        }
    }

}
