/*
 * Shows one inventory item passed in by the caller and lets the user hand it back as the result
 * for adding to the cart. The item arrives as the "data" extra from start, fills the header views
 * in initViews, and is returned unchanged through setResult when the add-to-cart row is clicked.
 * Two custom tabs switch between a description panel and a paged record list. Record pages are
 * requested through the presenter with pageNo, pageSize and the item id; replies come back in
 * onSuccess, which appends them to records and uses totalCount to decide in onLoadMore whether
 * another page exists.
 */
package com.lk.produce.function.inventory

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.mvpcore.BaseMvpActivity
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.function.inventory.adapter.InventoryDetailAdapter
import com.lk.produce.function.inventory.dialog.InventoryDetailPopView
import com.lk.produce.function.inventory.entity.InventoryDetailEntity
import com.lk.produce.function.inventory.entity.InventoryEntity
import com.lk.produce.function.inventory.entity.OrderRecordParam
import com.lk.produce.function.inventory.presenter.InventoryDetailPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import java.math.BigDecimal
import mvp.ApiResponse
import app.common2.setFontText
import app.common2.DoubleTapTabListener
import app.common2.LoadingDialog
import app.common2.isAdapterEmpty
import app.common2.setSafeClickListener
import com.jaeger.library.StatusBarUtil

/**
 * 商品详情页面
 */
class InventoryDetailActivity : BaseMvpActivity<InventoryDetailPresenter>(), View.OnClickListener {
    /**
     * Set in initViews from the intent extra; start never launches without it, so it is
     * initialized before any other member reads it.
     */
    lateinit var data: InventoryEntity
    lateinit var adapter: InventoryDetailAdapter
    private var selectedTab = 0
    /**
     * The total reported by the latest record response, compared against pageNo * pageSize to stop
     * paging.
     */
    private var totalCount = 0
    lateinit var detailPopView: InventoryDetailPopView
    private val tabTitles = arrayListOf("详情", "记录")
    /**
     * Written by loadPage when a request is sent, not when its reply arrives, so onLoadMore always
     * counts from the most recently requested page.
     */
    private var pageNo: Int = 1
    private var pageSize: Int = 20



    override fun getLayoutId(): Int {
        return 2131427425
    }

    /**
     * Accumulates every loaded record page; cleared only when a page-1 reply arrives, so refresh
     * and tab switches start over.
     */
    val records = mutableListOf<InventoryDetailEntity>()

    companion object {
        // Returns without launching when data is null; the chosen item comes back to the caller
        // through the launcher's result callback.
        fun start(launcher: ActivityResultLauncher<Intent>, context: Context, data: InventoryEntity?) {
            if (data == null) return
            val intent = Intent(context, InventoryDetailActivity::class.java)
            intent.putExtra("data", data)
            launcher.launch(intent)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        val parcelableExtra = intent.getParcelableExtra<Parcelable?>("data")

        // Throws if the extra is missing or is not an InventoryEntity, which start prevents by
        // always putting a non-null item.
        data = parcelableExtra!! as InventoryEntity
        loadingDialog = LoadingDialog(this)
        loadingDialog.setDismissible(false)
        findViewById<TextView>(R.id.detail_name_tv).text = data.productName
        findViewById<TextView>(R.id.detail_num_tv).text = "数量 ${data.productCount}"
        // A null price shows as zero; stripTrailingZeros turns 12.50 into 12.5, and toPlainString
        // keeps 100 from printing as 1E+2 after stripping.
        findViewById<TextView>(R.id.detail_price_tv).setFontText(true, "¥ ${(data.price ?: BigDecimal(0)).stripTrailingZeros().toPlainString()}")
        // Reuses the already formatted price text so both price views always match.
        findViewById<TextView>(R.id.inventory_detail_price_tv).text = findViewById<TextView>(R.id.detail_price_tv).text.toString()
        initTabs()
        findViewById<TextView>(R.id.detail_desc).text = data.remark
        val big = "加入购物车"
        val smallText = "Add to Cart"
        val builder = SpannableStringBuilder(big)
        // The span covers the leading newline too, so the whole second line is drawn at 60% of the
        // text size below the full-size first line.
        val smallBuilder = SpannableStringBuilder("\n$smallText").apply {
            setSpan(RelativeSizeSpan(0.6f), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        builder.append(smallBuilder)
        findViewById<TextView>(R.id.add_to_cart_tv).text = builder

        // The row is disabled when count is zero or less, so onClick can only return an item that
        // has a positive count.
        findViewById<LinearLayout>(R.id.add_cart_ll).isEnabled = data.count > 0
        val divider = resources.getDimensionPixelSize(2131099799)
        adapter = InventoryDetailAdapter()
        val itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, itemPosition, parent)
                // Every row except the first gets top spacing, which places the gap only between
                // rows.
                if (itemPosition != 0) outRect.top = divider
                // Extra bottom space applies only at the position equal to the size returned by
                // data.
                if (parent.adapter is BaseQuickAdapter<*, *> && (parent.adapter as BaseQuickAdapter<*, *>?)!!.data.size == itemPosition) {
                    outRect.bottom = resources.getDimensionPixelSize(2131101132)
                }
            }
        }

        // Pull-to-refresh always restarts from page 1, which clears records when the reply
        // arrives.
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(adapter, itemDecoration) {
            loadPage(1)
        }
        adapter.loadMoreModule.setOnLoadMoreListener {
            onLoadMore()
        }
        // Rows whose entity has no lkProductSettle ignore the click; detailPopView is assigned
        // below, which is enough because the listener only runs after initViews returns.
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                (adapter.getItemOrNull(position) as? InventoryDetailEntity)?.lkProductSettle
                    ?.let {
                        detailPopView.show(it)
                    }
            }
        })
        detailPopView = InventoryDetailPopView(this, presenter, findViewById(R.id.inventory_detail_info_view))

        findViewById<LinearLayout>(R.id.add_cart_ll).setSafeClickListener(this)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun createPresenter(): InventoryDetailPresenter {
        return InventoryDetailPresenter()
    }


    /**
     * Tabs are rebuilt from tabTitles, and only the first is styled as selected, so the
     * description panel shows first. The listener is registered after all tabs exist, so adding
     * them triggers no selection callbacks or loads.
     */
    private fun initTabs() {
        findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
        tabTitles.indices.forEach { i ->
            if (findViewById<TabLayout>(R.id.tab_layout).getTabAt(i) == null) {
                val tab = findViewById<TabLayout>(R.id.tab_layout).newTab()
                val tabView = LayoutInflater.from(this).inflate(2131427926, findViewById<TabLayout>(R.id.tab_layout), false)
                tab.customView = tabView
                tabView.findViewById<TextView>(R.id.tab_name_tv).text = tabTitles[i]
                findViewById<TabLayout>(R.id.tab_layout).addTab(tab)
                updateTabState(tab, i == 0)
            }
        }

        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : DoubleTapTabListener() {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                updateTabState(tab, true)

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                super.onTabUnselected(tab)
                updateTabState(tab, false)
            }

        })
    }

    /**
     * Keeps pageNo in step with the request so onLoadMore and onSuccess see the page just asked
     * for.
     */
    private fun loadPage(pageNo: Int) {
        this.pageNo = pageNo
        presenter.loadRecords(
            OrderRecordParam(
                this.pageNo,
                this.pageSize,
                this.data.id
            )
        )
    }

    /**
     * Besides styling the tab, this switches panels from selectedTab: tab 0 shows the description,
     * tab 1 shows the list and reloads page 1. Because selectedTab changes only on selection, an
     * unselect call keeps the previous tab's panel until the matching select call arrives.
     */
    private fun updateTabState(tab: TabLayout.Tab, isSelected: Boolean) {
        val tabView = tab.customView ?: return
        val tvTitle = tabView.findViewById<TextView>(R.id.tab_name_tv)
        tvTitle.setTextColor(resources.getColor(2131034189))
        val indicator = tabView.findViewById<View>(R.id.indicator)
        tvTitle.setTextColor(getColor(if (isSelected) 2131034233 else 2131034189))
        indicator.setBackgroundColor(getColor(2131034233))
        indicator.visibility = if (isSelected) View.VISIBLE else View.GONE

        if (isSelected) selectedTab = tab.position
        findViewById<LinearLayout>(R.id.product_desc_ll).visibility = if (selectedTab == 0) View.VISIBLE else View.GONE
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).visibility = if (selectedTab == 0) View.GONE else View.VISIBLE
        if (selectedTab == 1) loadPage(1)
    }

    /**
     * With pageSize 20 and totalCount 45, page 2 gives 40 < 45, so page 3 is requested; page 3
     * gives 60 ≥ 45, so loading stops.
     */
    private fun onLoadMore() {
        if (pageNo * pageSize >= totalCount) {
            // 已加载全部数据
            adapter.loadMoreModule.loadMoreEnd()
            return
        } else {
            val nextPage = pageNo + 1
            loadPage(nextPage)
        }
    }

    /**
     * Returns the same entity that was received; the caller decides what adding to the cart means.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.add_cart_ll) {
            val resultIntent = Intent()
            resultIntent.putExtra("data", data)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * Only when nothing is shown yet, an empty list is handed to the refresh view so the list
     * leaves its loading state; loaded rows stay on screen.
     */
    override fun onError(error: Any?) {
        super.onError(error)
        if (adapter.isAdapterEmpty()) findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(ArrayList())
    }

    /**
     * Only replies tagged "inventory-list-success" are handled, and the whole accumulated list is
     * passed again rather than only the new page.
     */
    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        (response as? ApiResponse<*>)?.let {
            if (it.tag == "inventory-list-success") {
                if (pageNo == 1) records.clear()
                totalCount = it.total
                records.addAll(it.data as MutableList<InventoryDetailEntity>)
                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(records as MutableList<Nothing>)
            }
        }
    }

}
