/*
 * Shows a paged, searchable list of visit records for one chosen date, and opens an editor for new
 * or existing records. The first load, date picks, keyword searches and pull-to-refresh all
 * restart at page 1 through loadPage, which sends startTime and keyword to the presenter.
 * Load-more asks for the page after the last one that succeeded. Responses arrive in onSuccess,
 * which keeps dataList, loadedPage and totalCount in step and pushes the whole list to the refresh
 * view. Results from the editor either remove one row or trigger a refresh.
 */
package com.lk.produce.function.visit

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import mvp.ApiResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.visit.adapter.VisitRecordAdapter
import com.lk.produce.function.visit.entity.VisitRecordParam
import com.lk.produce.function.visit.entity.VisitRecordResp
import com.lk.produce.function.visit.presenter.VisitRecordPresenter
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.LoadingDialog
import app.common2.isAdapterEmpty
import app.common2.setSafeClickListener
import app.picker.DatePickerHelper
import com.jaeger.library.StatusBarUtil

class VisitRecordActivity : BaseMvpActivity<VisitRecordPresenter>() {

    //加载数据变量
    lateinit var startTime: String
    /**
     * Search text sent with every request; it stays null until a keyword is submitted, and each
     * later submission replaces it.
     */
    var keyword: String? = null
    private lateinit var adapter: VisitRecordAdapter
    private lateinit var dateDialogHelper: DatePickerHelper
    /**
     * Total row count from the last successful response; loadMore compares it with the rows
     * already fetched.
     */
    private var totalCount = 0
    /**
     * Page of the latest request, set by loadPage before the presenter call so onSuccess can tell
     * whether to clear or append.
     */
    private var pageIndex = 1
    /**
     * Last page that loaded successfully; it stays 0 until the first response arrives.
     */
    private var loadedPage = 0
    private var pageSize = 20
    /**
     * Rows from every page fetched since the last page-1 load, handed in full to the refresh view
     * on each success.
     */
    private var dataList = arrayListOf<VisitRecordResp.ListDTO>()

    override fun getLayoutId() = R.layout.activity_visit_record

    override fun initViews() {
        loadingDialog = LoadingDialog(this@VisitRecordActivity)
        dateDialogHelper =
            DatePickerHelper(this@VisitRecordActivity, listener = this::onDateSet)
        // The first date filter comes from the helper's formatted date, so the label and the first
        // request use the same value.
        startTime = dateDialogHelper.formatDate()
        findViewById<TextView>(R.id.visit_time_tv).text = startTime
        findViewById<LinearLayout>(R.id.visit_time_lay).setSafeClickListener(this::showDatePicker)

        val searchView = findViewById<KeyWordSearchView>(R.id.search_view)
        searchView.setListener(object : KeyWordSearchView.OnKeywordListener {
            override fun onKeywordSubmitted(keyword: String) {
                this@VisitRecordActivity.keyword = keyword
                showLoading()
                // A new keyword restarts paging, so onSuccess clears the rows from the earlier
                // search.
                loadPage(1)
            }
        })
        adapter = VisitRecordAdapter().apply {
            loadMoreModule.setOnLoadMoreListener { loadMore() } //加载更多
            setOnItemClickListener(this@VisitRecordActivity::onItemClick)
        }
        //设置刷新
        val dividerHeight =
            resources.getDimensionPixelSize(R.dimen.dp_7) //item_decoration
        val visitRecordRefreshLay = findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
        // Pull-to-refresh keeps the current date and keyword and reloads from page 1.
        visitRecordRefreshLay.setupAdapter(adapter, LinearItemDecoration(0, dividerHeight,0,0, false)) {
            loadPage(1)
        }

        //添加图标
        findViewById<ImageView>(R.id.visit_add_iv).setSafeClickListener(this::onAddClick)

        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        // Runs the first load with the date set in initViews and no keyword.
        showLoading()
        loadPage(1)
    }

    override fun createPresenter(): VisitRecordPresenter {
        return VisitRecordPresenter()
    }

    /**
     * 加载拜访记录
     */
    private fun loadPage(page: Int) {
        // Set before the request so onSuccess can tell a first page, which clears dataList, from a
        // later page, which appends to it.
        pageIndex = page
        // Each request asks for 20 rows with the current startTime and keyword.
        getPresenter().loadVisitRecords(VisitRecordParam(pageIndex, 20, startTime, keyword))
    }

    /**
     * 时间选择监听
     */
    private fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
        // The picked year, month and day are not read here; the new date is taken from the
        // helper's formatted value.
        startTime = dateDialogHelper.formatDate()
        findViewById<TextView>(R.id.visit_time_tv).text = startTime
        showLoading()
        loadPage(1)
    }

    /**
     * 时间选择器
     */
    private fun showDatePicker(view: View) {
        dateDialogHelper.show()
    }

    /**
     * 加载更多
     */
    private fun loadMore() {
        // Stops when the fetched pages already cover the total. With totalCount 45, after page 2
        // the check is 40 >= 45, so page 3 is requested; after page 3 it is 60 >= 45, so loading
        // ends.
        if (loadedPage * pageSize >= totalCount) {
            adapter.loadMoreModule.loadMoreEnd()
            return
        }
        loadPage(loadedPage + 1)
    }

    /**
     * 点击item
     */
    private fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Positions with no item, or items of another type, are ignored.
        val data = adapter.getItemOrNull(position) as? VisitRecordResp.ListDTO ?: return
        EditVisitRecordActivity.start(this@VisitRecordActivity, data)
    }

    /**
     * 点击添加图标
     */
    private fun onAddClick(view: View) {
        // Passing null opens the editor with no existing record.
        EditVisitRecordActivity.start(this@VisitRecordActivity, null)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for request code 100 that finished with RESULT_OK change the list.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            // When the editor returns a deleteId, the matching row is dropped locally; any other
            // OK result reloads the list instead.
            val deleteId = data?.getSerializableExtra("deleteId")
            if (deleteId != null) {
                var deletePosition = -1
                var index=0
                // Scans every row, and the last matching row wins if several share the id. A
                // deleteId that is not an Int never matches, so nothing is removed.
                adapter.data.forEach {
                    val rowId = it.id
                    if (deleteId is Int && rowId == deleteId) {
                        deletePosition = index
                    }
                    index++
                }

                if (deletePosition != -1) {
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).removeItemAt(deletePosition)
                }
            } else {

                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).autoRefresh(300)
            }
        }
    }

    /**
     * Rows already on screen are kept after a failed load; an empty list is set only when the
     * adapter has no rows.
     */
    override fun onError(err: Any?) {
        super.onError(err)
        if (adapter.isAdapterEmpty()) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(arrayListOf())
        }
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            when (data.tag) {
                "visit-record-list-success" -> {
                    // Page 1 replaces the accumulated rows; later pages append to them.
                    if (pageIndex == 1) {
                        dataList.clear()
                    }
                    // Marks this page as loaded, so the next loadMore asks for the page after it.
                    loadedPage = pageIndex
                    totalCount = data.total
                    dataList.addAll(data.list as MutableList<VisitRecordResp.ListDTO>)
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(dataList as MutableList<Nothing>)

                }
            }
        }
    }


}
