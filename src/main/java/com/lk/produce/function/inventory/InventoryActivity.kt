/*
 * Shows stock for sale as category tabs beside a product list, and lets the user add products to a
 * cart and submit an order. initData calls refreshData, which asks the presenter for the inventory
 * and the cart total. Each reply arrives in onSuccess and is routed by its action string. The
 * inventory reply fills categoryFilters and productGroups, two lists that share one index, so
 * tapping a tab swaps in the product group at that same index. Before any add-to-cart call,
 * selectedEntity and pendingPosition are set first. The add-cart-success reply then reads them to
 * update one row and clears them.
 */
package com.lk.produce.function.inventory

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import com.lk.produce.function.inventory.adapter.StockCategoryAdapter
import com.lk.produce.function.inventory.adapter.StockProductAdapter
import com.lk.produce.function.inventory.dialog.CartInfoView
import com.lk.produce.function.inventory.entity.CartParam
import com.lk.produce.function.inventory.entity.InventoryEntity
import com.lk.produce.function.inventory.entity.InventoryParam
import com.lk.produce.function.inventory.entity.SubmitOrderParam
import com.lk.produce.function.inventory.presenter.InventoryPresenter
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import app.common2.ActivityUtils
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.setSafeClickListener
import kotlin.math.max

class InventoryActivity : BaseMvpActivity<InventoryPresenter>(), View.OnClickListener {

    private val TAG = "InventoryActivity"

    /**
     * One tab per category; entry i belongs with productGroups[i]. Both lists are cleared and
     * refilled together in onSuccess.
     */
    private val categoryFilters = ArrayList<CommonFilter>()
    private val productGroups = ArrayList<List<InventoryEntity>>()

    /**
     * Index of the highlighted tab. It is kept across refreshes and reset to 0 when a new
     * inventory has fewer categories.
     */
    private var selectedCategoryPosition = 0
    /**
     * Row of the product whose add-to-cart call is in flight, or -1 when none is pending. It is
     * always set together with selectedEntity.
     */
    private var pendingPosition = -1
    private var selectedEntity: InventoryEntity? = null

    private lateinit var categoryAdapter: StockCategoryAdapter
    private lateinit var productAdapter: StockProductAdapter
    lateinit var cartInfoView: CartInfoView

    override fun getLayoutId(): Int = 2131427424

    override fun initViews() {
        loadingDialog = LoadingDialog(this).apply { setCancelable(false) }

        findViewById<LinearLayout>(R.id.ll_null).visibility = View.GONE
        findViewById<CommonTitleView>(R.id.common_title).getRightIconIv()
            .setImageResource(2131165506)
        findViewById<CommonTitleView>(R.id.common_title).getRightIconIv()
            .setPadding(
                resources.getDimensionPixelSize(2131100465),
                resources.getDimensionPixelSize(2131100465),
                resources.getDimensionPixelSize(2131100465),
                resources.getDimensionPixelSize(2131100465)
            )

        findViewById<CommonTitleView>(R.id.common_title).getRightIconIv()
            .setSafeClickListener {
                navigateToOrder(it)
            }

        cartInfoView = CartInfoView(this, presenter, findViewById(R.id.cart_info_view))

        findViewById<RecyclerView>(R.id.tab_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.tab_rv).itemAnimator = null
        categoryAdapter = StockCategoryAdapter()
        // A tap on the current tab does nothing. Otherwise the old tab loses its select flag and
        // the tapped one gains it, then the product list is replaced by the group at the same
        // index.
        categoryAdapter.setOnItemClickListener { adapter, view, position ->
            val category = adapter.getItemOrNull(position) as? CommonFilter ?: return@setOnItemClickListener
            if (selectedCategoryPosition == position) return@setOnItemClickListener
            val pre = adapter.getItem(selectedCategoryPosition) as? CommonFilter
            pre?.let {
                it.isSelect = false
                adapter.notifyItemChanged(selectedCategoryPosition)
            }
            category.isSelect = true
            categoryAdapter.notifyItemChanged(position)
            selectedCategoryPosition = position
            productAdapter.setList(productGroups[position])
            // A click forwarded with the tab list itself as view keeps the product list position
            if (view != findViewById<RecyclerView>(R.id.tab_rv)) {
                findViewById<RecyclerView>(R.id.product_rv).scrollToPosition(0)
            }
        }
        findViewById<RecyclerView>(R.id.tab_rv).adapter = categoryAdapter

        productAdapter = StockProductAdapter()
        // Only taps on the cart view count, and out-of-stock items just show a message. For others
        // the row is animated and remembered, so the add-cart-success reply can lower that row's
        // stock.
        productAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItemOrNull(position) as? InventoryEntity ?: return@setOnItemChildClickListener
            if (view.id != R.id.cart) return@setOnItemChildClickListener
            if (item.productCount <= 0) {
                AppFacade.showCenteredMessage(this, getString(2131755433))
                return@setOnItemChildClickListener
            }
            // The window location is only logged.
            val location = IntArray(2)
            view.getLocationInWindow(location)
            Log.i(TAG, "onItemChildClick: ${location[0]}  ${location[1]}")
            val animation = AnimationUtils.loadAnimation(this@InventoryActivity, R.anim.inventory_add_cart)
            view.startAnimation(animation)
            selectedEntity = item
            pendingPosition = position
            presenter.addProductToCart(CartParam(item.id))
        }
        productAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItemOrNull(position) as? InventoryEntity ?: return@setOnItemClickListener
            // The detail screen is started through activityLauncher, so what it returns reaches
            // handleCartResult.
            InventoryDetailActivity.start(activityLauncher, this, item)
        }
        findViewById<RecyclerView>(R.id.product_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.product_rv).itemAnimator = null
        // Every row gets a 2 px bottom gap, and the last data item gets a larger dimension
        // instead. onDraw fills each 2 px gap with a colour, except below the last child currently
        // attached.
        findViewById<RecyclerView>(R.id.product_rv).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, itemPosition, parent)
                outRect.bottom = 2
                val adapter = parent.adapter
                if (adapter is BaseQuickAdapter<*, *>) {
                    // Extra bottom space below the last item
                    if (adapter.data.size - 1 == itemPosition) {
                        outRect.bottom = resources.getDimensionPixelSize(2131099801)
                    }
                }
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                val paint = Paint()
                paint.color = parent.resources.getColor(2131034231)
                var child: View
                for (i in 0 until parent.childCount) {
                    child = parent.getChildAt(i)
                    if (i != parent.childCount - 1) {
                        c.drawRect(
                            child.left.toFloat(),
                            child.bottom.toFloat(),
                            child.right.toFloat(),
                            (child.bottom + 2).toFloat(),
                            paint
                        )
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.product_rv).adapter = productAdapter

        // Shown by productAdapter whenever the current group has no items.
        val emptyView = LayoutInflater.from(this).inflate(2131427781, null)
        emptyView.findViewById<View>(R.id.v_space).visibility = View.VISIBLE
        productAdapter.setEmptyView(emptyView)

        // Both views are handled in onClick.
        findViewById<LinearLayout>(R.id.pop_detail_ll).setSafeClickListener(this)
        findViewById<AppCompatTextView>(R.id.submit_order_tv).setSafeClickListener(this)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        loadingDialog.show()
        refreshData()
    }

    override fun createPresenter(): InventoryPresenter = InventoryPresenter()

    private fun navigateToOrder(view: View) {
        startActivity(Intent(this@InventoryActivity, InventoryOrderActivity::class.java))
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is being
     * constructed, before it is started.
     */
    private val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleCartResult(result)
    }

    /**
     * Acts only on RESULT_OK with a parcelable under "data". The row in the shown list with the
     * same id becomes the pending row (the last match wins), then the product is added to the cart
     * by id.
     */
    private fun handleCartResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val resultData = result.data ?: return
            val data = resultData.getParcelableExtra<InventoryEntity?>("data") ?: return
            productAdapter.data.forEachIndexed { index, inventoryEntity ->
                if (inventoryEntity.id == data.id) {
                    pendingPosition = index
                    selectedEntity = inventoryEntity
                }
            }
            presenter.addProductToCart(CartParam(data.id))
        }
    }

    fun loadInventory() {
        presenter.requestInfo(InventoryParam(1, 100))
    }

    /**
     * Called from initData and after an order is submitted; the two replies are handled
     * independently in onSuccess.
     */
    fun refreshData() {
        loadInventory()
        presenter.cartTotalPrice()
    }

    /**
     * With isAdd the match key is data.productId and the new stock is data.count minus
     * data.productCount. For example, count 10 and productCount 3 give 7. Without isAdd the key is
     * data.id and data.productCount is copied. All groups are updated, then the last matching
     * shown row is redrawn and the cart total is reloaded.
     */
    fun updateProductCount(data: InventoryEntity?, isAdd: Boolean) {
        if (data == null) return
        productGroups.forEach { group ->
            group.forEach {
                if (it.id == if (isAdd) data.productId else data.id) {
                    it.productCount = if (isAdd) (data.count - data.productCount) else data.productCount
                }
            }
        }
        var pos = -1
        var newData: InventoryEntity? = null
        productAdapter.data.forEachIndexed { index, inventoryEntity ->
            if (inventoryEntity.id == if (isAdd) data.productId else data.id) {
                pos = index
                newData = inventoryEntity
            }
        }
        if (pos != -1) {
            productAdapter.setData(pos, newData!!)
        }
        presenter.cartTotalPrice()
    }

    /**
     * Shows either the content or the empty placeholder, never both.
     */
    fun showEmptyState(show: Boolean) {
        findViewById<LinearLayout>(R.id.content_ll).visibility =
            if (show) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_null).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.submit_order_tv -> {
                // The placeholder label is set by the total-price reply when it carries no total,
                // so submitting is blocked until a total exists.
                if (findViewById<AppCompatTextView>(R.id.submit_order_tv).text.toString() == "未提交") return
                presenter.submitOrder(SubmitOrderParam())
            }
            R.id.pop_detail_ll -> {
                cartInfoView.refresh()
            }
        }
    }

    /**
     * Any failed request switches to the empty state, whichever call failed.
     */
    override fun onError(response: Any?) {
        super.onError(response)
        showEmptyState(true)
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        if (response is ApiResponse<*>) {
            if (response.action == "financial-detail-success") {
                // The map keys become tab titles and the values become the product groups, in the
                // map's iteration order.
                val pairList = (response.data as Map<String, List<InventoryEntity>>).toList()
                if (pairList.isEmpty()) {
                    showEmptyState(true)
                    return
                }
                showEmptyState(false)
                categoryFilters.clear()
                productGroups.clear()
                // If the saved tab index falls beyond the new list, the selection falls back to
                // the first tab.
                if (selectedCategoryPosition >= pairList.size) selectedCategoryPosition = 0
                pairList.forEachIndexed { index, pair ->
                    categoryFilters.add(
                        CommonFilter(
                            pair.first,
                            index == selectedCategoryPosition
                        )
                    )
                    productGroups.add(pair.second)
                }
                categoryAdapter.setList(categoryFilters)
                // The first group is shown here even when another tab is marked selected; the
                // layout listener below corrects that.
                productAdapter.setList(productGroups.getOrNull(0))
                // Restore the previously selected category once the tab list has been laid out
                findViewById<RecyclerView>(R.id.tab_rv).viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The saved index is moved to a local variable and the field set to 0, so
                        // the click handler does not return early. For example, saved tab 2 of 4:
                        // the click unmarks tab 0, marks tab 2 and shows group 2. Because tab_rv
                        // is passed as the view, the product scroll position is kept.
                        if (selectedCategoryPosition != 0 && selectedCategoryPosition < categoryAdapter.data.size) {
                            val selectedPosition = selectedCategoryPosition
                            selectedCategoryPosition = 0
                            categoryAdapter.getOnItemClickListener()?.onItemClick(
                                categoryAdapter, findViewById<RecyclerView>(R.id.tab_rv),
                                selectedPosition
                            )
                        }
                        // The listener removes itself after its first layout pass, so it acts once
                        // per inventory reply.
                        findViewById<RecyclerView>(R.id.tab_rv).viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                    }
                })
            } else if (response.action == "add-cart-success") {
                // Lowers the remembered item's stock by one, never below 0, and redraws its row.
                // The pending state is then cleared even if nothing was remembered.
                selectedEntity?.let {
                    it.productCount--
                    it.productCount = max(it.productCount, 0)
                    productAdapter.notifyItemChanged(pendingPosition)
                }
                selectedEntity = null
                pendingPosition = -1
            } else if (response.action == "submit-order-success") {
                // Needs a SubmitOrderParam payload and a live activity. It hides the cart panel,
                // reloads inventory and total, then opens the success screen with the order
                // number.
                val param = response.data as? SubmitOrderParam ?: return
                if (!ActivityUtils.isActivityAlive(this)) return
                cartInfoView.hide()
                refreshData()
                OrderSuccessActivity.start(this, param.orderNo)
            } else if (response.action == "total-price-success") {
                var totalPrice: String? = null
                // The total is taken from the message only when the code is 1. Otherwise the
                // screen shows ¥0 and the placeholder label, and the detail bar is unselected.
                if (response.code == 1) {
                    totalPrice = response.message
                }
                findViewById<LinearLayout>(R.id.pop_detail_ll).isSelected = totalPrice != null
                findViewById<TextView>(R.id.total_price_tv).text = totalPrice ?: "¥0"
                findViewById<AppCompatTextView>(R.id.submit_order_tv).text =
                    if (totalPrice == null) "未提交" else "提交订单"
            } else if (response.action == "cart-info-success" || response.action == "cart-del-success" || response.action == "add-cart-product-success") {
                // Cart-panel replies are passed on to cartInfoView, which handles them itself.
                cartInfoView.onSuccess(response)
            }
        }
    }

}
