/*
 * Lists scheduling records in pages, filtered by a search keyword and by precise criteria from
 * SchedulingFilter2Activity. The keyword, the filter page's result and pull-to-refresh all restart
 * at page 1 through requestData. requestData merges the stored keyword and filterParam into one
 * request for the presenter. Replies come back through onSuccess, told apart by their status
 * string. One kind fills the horizontal filter row and the popup list, and the other replaces or
 * extends the items list. Tapping a chip or a popup entry only clears the filter entry's selected
 * state.
 */
package com.lk.produce.function.scheduling

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lihang.ShadowLayout
import com.lk.produce.R
import com.lk.produce.function.scheduling.adapter.FilterAdapter
import com.lk.produce.function.scheduling.adapter.SchedulingAdapter
import com.lk.produce.function.scheduling.entity.FilterParam
import com.lk.produce.function.scheduling.entity.PreciseFilterParam2
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import com.lk.produce.function.scheduling.entity.SchedulingResp
import com.lk.produce.function.scheduling.presenter.SchedulingPresenter
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.setText
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import g8.FilterPopupWindow
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.ViewBindings
import app.net.RefreshType

class SchedulingActivity : BaseMvpActivity<SchedulingPresenter>() {

    private var total = 0
    private var keyword: String? = null
    /**
     * Criteria returned by the filter page; null means no precise filter, and then requestData
     * builds an empty PreciseFilterParam2.
     */
    private var filterParam: PreciseFilterParam2? = null
    private lateinit var adapter: SchedulingAdapter
    private lateinit var filterAdapter: FilterAdapter
    private val filterItems: MutableList<ScheduleFilterResp> = ArrayList()
    private val items: MutableList<SchedulingResp> = ArrayList()

    //当前页码
    private var pageNum = 1
    /**
     * The same size is used for the record list and the initial filter-list request.
     */
    private val pageSize = 20

    override fun getLayoutId(): Int {
        return R.layout.activity_scheduling
    }

    override fun initViews() {
        loadingDialog = LoadingDialog(this)

        //搜索处理
        findViewById<KeyWordSearchView>(R.id.search_view).setListener(object : KeyWordSearchView.KeywordListener {
            override fun onKeywordSubmitted(keyword: String) {
                // The keyword is stored so later pages and refreshes keep the same search until it
                // changes or a reset arrives.
                this@SchedulingActivity.keyword = keyword
                showLoading()
                requestData(RefreshType.REFRESH, 1)
            }
        })

        //开始筛选
        ViewBindings.setSafeClickListener(findViewById<LinearLayout>(R.id.filter_ll), View.OnClickListener { v -> openFilterPage(v) })

        //筛选列表
        val layoutManager = LinearLayoutManager(this)
        // Horizontal chip row; addFilterDecoration then gives the first chip a different left
        // offset from the rest.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL)
        findViewById<RecyclerView>(R.id.filter_rv).setLayoutManager(layoutManager)
        addFilterDecoration(findViewById<RecyclerView>(R.id.filter_rv))
        filterAdapter = FilterAdapter()
        findViewById<RecyclerView>(R.id.filter_rv).setItemAnimator(null)
        findViewById<RecyclerView>(R.id.filter_rv).setAdapter(filterAdapter)
        filterAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.getItemOrNull(position)
                if (item is ScheduleFilterResp) {
                    clearFilterSelected(position, item)
                }
            }
        })

        //筛选全部
        ViewBindings.setSafeClickListener(findViewById<ShadowLayout>(R.id.filter_all), View.OnClickListener { v -> showFilterPopup(v) })

        //列表
        adapter = SchedulingAdapter()
        //设置上拉加载更多
        adapter.loadMoreModule.setOnLoadMoreListener {
            // pageNum is the last page requested. With total 45 and pageSize 20: at pageNum 2, 40
            // < 45, so page 3 is requested; at pageNum 3, 60 >= 45, so loading ends.
            if (pageSize * pageNum >= total) {
                //是否到页尾
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                requestData(RefreshType.LOAD_MORE, pageNum + 1)
            }
        }
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.getItemOrNull(position)
                if (item is SchedulingResp) {
                    // Opens the detail screen for the tapped record.
                    SchedulingDetailActivity.start(this@SchedulingActivity, item)
                }
            }
        })
        val dimens20 = resources.getDimensionPixelSize(R.dimen.margin_dp)
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(adapter, LinearItemDecoration(0, dimens20, 0, 0, true)) {
            requestData(RefreshType.REFRESH, 1)
        }
        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        requestData(RefreshType.FIRST, 1)
        // Requests the chips once; the reply fills filterItems, which both the chip row and the
        // popup read.
        presenter.loadFilterList(FilterParam(null, 1, pageSize, 1))
    }

    private fun addFilterDecoration(rv: RecyclerView) {
        rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // Offsets are set only for views still bound to an adapter position, so views
                // being removed keep their default offsets.
                if (position != RecyclerView.NO_POSITION) {
                    if (position == 0) {
                        outRect.left = resources.getDimensionPixelSize(R.dimen.margin_etc_dp)
                    } else {
                        outRect.left = resources.getDimensionPixelSize(R.dimen.margin_dp)
                    }
                }
            }
        })
    }

    override fun createPresenter(): SchedulingPresenter {
        return SchedulingPresenter()
    }

    fun openFilterPage(view: View?) {
        val intent = Intent(this, SchedulingFilter2Activity::class.java)
        // Passes the current criteria so the filter page can start from them; its result comes
        // back in onActivityResult under request code 100.
        intent.putExtra("data", filterParam)
        startActivityForResult(intent, 100)
    }

    fun showFilterPopup(view: View?) {
        // Anchors the popup to the title view and shares the filterItems list, so it shows
        // whatever the last filter-list reply loaded.
        FilterPopupWindow(this, findViewById<CommonTitleView>(R.id.common_title), filterItems, FilterSelectListener(this)).show()
    }

    //点击筛选调用的
    private fun clearFilterSelected(index: Int, filter: ScheduleFilterResp) {
        // Only the filter entry's selected state is cleared; filterParam, the keyword and the list
        // stay as they are, and nothing is reloaded.
        findViewById<LinearLayout>(R.id.filter_ll).isSelected = false
    }

    /**
     * @param requestMode 请求的类型
     * @param pageNum 页码，从1开始
     */
    fun requestData(requestMode: RefreshType, pageNum: Int) {
        val firstMode = RefreshType.FIRST
        // Stored before the request goes out, so onSuccess and load-more read the page that was
        // asked for.
        this.pageNum = pageNum
        // When a filter is stored, that same object is reused, and its keyword and paging fields
        // are overwritten on each call.
        val param = filterParam ?: PreciseFilterParam2()
        // An empty or null keyword is sent as null.
        param.keyword = if (TextUtils.isEmpty(keyword)) null else keyword
        param.pageNum = this.pageNum
        param.pageSize = pageSize
        presenter.loadMachineList(param)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes, cancelled results and results without data.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val filterParam = data.getParcelableExtra<PreciseFilterParam2?>("data") //获取所选参数
            // "query-filter" marks the filter entry as active, keeps the returned criteria, and
            // reloads from page 1.
            if (filterParam != null && data.getStringExtra("flag") == "query-filter") {
                findViewById<LinearLayout>(R.id.filter_ll).isSelected = true
                this.filterParam = filterParam
                showLoading()
                requestData(RefreshType.REFRESH, 1)
            } else if (filterParam != null && data.getStringExtra("flag") == "reset") {
                keyword = null
                findViewById<LinearLayout>(R.id.filter_ll).isSelected = false
                findViewById<KeyWordSearchView>(R.id.search_view).setText(null)
                this.filterParam = null
                showLoading()
                requestData(RefreshType.REFRESH, 1)
            }
        }
    }

    override fun onError(result: Any?) {
        super.onError(result)
        // Only a failed list request with nothing loaded yet shows the empty list; a failed
        // load-more or filter-list request leaves the screen unchanged.
        if (result is ApiResponse<*> && result.status == "list-fail" && items.size == 0) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(ArrayList())
        }
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            val isFilterListSuccess = result.status == "filter-list-success"
            if (isFilterListSuccess) {
                val filterList = result.data as MutableList<ScheduleFilterResp>
                filterItems.clear()
                filterItems.addAll(filterList)
                filterAdapter.setList(filterItems)
                // The chip row is shown only when chips exist; nothing shown here hides it again.
                if (!ListUtils.isEmpty(filterList)) {
                    findViewById<LinearLayout>(R.id.filter_lay).setVisibility(View.VISIBLE)
                }
            } else if (result.status == "list-success") {
                total = result.total
                // Page 1 replaces the list and later pages append to it.
                if (pageNum == 1) items.clear()
                items.addAll(result.data as MutableList<SchedulingResp>)
                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(items as MutableList<Nothing>)
            }
        }
    }

    /**
     * A nested, not inner, class, so it holds the activity explicitly and passes popup selections
     * to the same handler as chip taps.
     */
    class FilterSelectListener(val activity: SchedulingActivity) : FilterPopupWindow.OnItemSelectListener {
        override fun onItemSelected(item: ScheduleFilterResp, position: Int) {
            activity.clearFilterSelected(position, item)
        }
    }
}
