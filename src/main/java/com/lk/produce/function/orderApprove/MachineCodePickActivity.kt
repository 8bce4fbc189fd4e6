/*
 * Shows a searchable, paged, single-select list of stock records, built on BasicPickerActivity.
 * The caller's query arrives as a JSON "data" extra and is parsed once in initViews. Each loadPage
 * call then copies the current page, page size and keyword into that same object and asks
 * ApprovePresenter for a page. Results come back through onSuccess, which appends them to datas,
 * marks any row whose id matches a preselected item, and pushes the whole list to the refresh
 * view.
 */
package com.lk.produce.function.orderApprove

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.BasicPickerActivity
import com.lk.produce.function.orderApprove.adapter.StockAdapter
import com.lk.produce.function.orderApprove.entity.ProductStockParam
import com.lk.produce.function.orderApprove.entity.StockListDTO
import com.lk.produce.function.orderApprove.presenter.ApprovePresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import mvp.ApiResponse
import app.common2.JsonUtils

class MachineCodePickActivity : BasicPickerActivity<ApprovePresenter, StockListDTO, StockAdapter>() {
    /**
     * Holds the parsed query, which is reused and mutated on every page load, so only the paging
     * and keyword fields change between requests.
     */
    private lateinit var data: ProductStockParam
    override fun initViews() {
        super.initViews()
        // A missing extra, or one that parses to null, falls back to an empty ProductStockParam,
        // so later page loads still have an object to fill in.
        data = JsonUtils.fromJson(intent.getStringExtra("data"), ProductStockParam::class.java) ?: ProductStockParam()
        findViewById<CommonTitleView>(R.id.common_title).setTitle("选择")
    }

    override fun initData() {
        // A preselected row is added before super.initData so that rows loaded afterwards can be
        // matched against it.
        val select = intent.getSerializableExtra("select") as? StockListDTO
        select?.let { selectedItems.add(it) }
        super.initData()
    }

    override fun loadPage(newPage: Int) {
        super.loadPage(newPage)
        // These are read after super.loadPage, so they reflect whatever the base class set for
        // newPage.
        data.pageNum = page
        data.pageSize = pageSize
        data.keyword = searchKeyword
        presenter.loadRankStockPage(data)
    }


    override fun isSingleSelect(): Boolean {
        return true
    }

    override fun isSearchEnabled(): Boolean {
        return true
    }

    override fun createAdapter(): StockAdapter {
        return StockAdapter()
    }

    override fun createPresenter(): ApprovePresenter {
        return ApprovePresenter()
    }

    override fun onSuccess(response: Any?) {
        val res = response as? ApiResponse<*> ?: return
        if (res.tag == "pick-dynamic-list-success") {
            // Page 1 replaces the list and later pages are appended, so a refresh or new search
            // starts clean.
            if (page == 1)
                datas.clear()
            total = res.total
            val data = res.data as MutableList<StockListDTO>
            // Selection is matched by id: with a preselected id 7, a returned page holding ids 7
            // and 8 marks only row 7.
            data.forEach { item ->
                if (selectedItems.any { it.id == item.id }) {
                    item.isSelect = true
                }
            }
            datas.addAll(data)
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(datas as MutableList<Nothing>)
        }
    }

    companion object MachineCodeStarter {
        fun start(
            context: Context,
            data: String?,
            launcher: ActivityResultLauncher<Intent>
        ) {
            launcher.launch(Intent(
                context,
                MachineCodePickActivity::class.java
            ).apply {
                putExtra("data", data)
            })
        }
    }
}
