/*
 * Lists saved search filters page by page, optionally narrowed by a keyword typed into the search
 * view, and lets the user open, edit or delete each one. requestPage records the page index and
 * asks the presenter. Results come back through onSuccess, which builds up the rows in items and
 * hands them to the refresh list. Load-more asks for the next page until the pages loaded cover
 * the total the server reports. Edits come back through editLauncher and replace the matching row
 * in place.
 */
package com.lk.produce.function.keyword

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.keyword.adapter.KeyWordAdapter
import com.lk.produce.function.keyword.presenter.KeyWordPresenter
import com.lk.produce.function.scheduling.entity.FilterParam
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.isAdapterEmpty
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil

class SearchKeyWordActivity: BaseMvpActivity<KeyWordPresenter>() {
    private lateinit var adapter: KeyWordAdapter
    /**
     * Stays null until a keyword is submitted, so the first load in initData asks without one.
     */
    private var keyword: String? = null
    private var totalCount = 0
    /**
     * pageNum is the page last requested, while loadedPage only moves once that page's result
     * arrives, so a failed load-more asks for the same page again.
     */
    private var pageNum = 1
    private var loadedPage = 1
    private var pageSize = 20
    /**
     * Holds every row loaded so far across pages; it is cleared only when a page-1 result arrives.
     */
    private val items = mutableListOf<ScheduleFilterResp>()
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started.
     */
    private val editLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onEditResult(result)
        }

    override fun getLayoutId(): Int = R.layout.activity_search_key_word

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        findViewById<KeyWordSearchView>(R.id.search_view).setListener(object :
            KeyWordSearchView.KeywordListener {
            override fun onKeywordSubmitted(keyword: String) {
                this@SearchKeyWordActivity.keyword = keyword
                showLoading()
                // A new keyword starts again from page 1; the old rows stay until that result
                // clears them.
                requestPage(1)
            }
        })
        adapter = KeyWordAdapter().apply {
            loadMoreModule.setOnLoadMoreListener { loadMore() }
            setOnItemChildClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as? ScheduleFilterResp ?: return@setOnItemChildClickListener
                // The action runs 200 ms after the tap, using the item captured at tap time.
                view.postDelayed({
                    when (view.id) {
                        R.id.content -> {
                            // The body and the edit button open the same detail screen with the
                            // flag false or true, and both report back through editLauncher.
                            KeyWordDetailActivity.start(this@SearchKeyWordActivity, item, false, editLauncher)
                        }

                        R.id.search_edit -> {
                            KeyWordDetailActivity.start(this@SearchKeyWordActivity, item, true, editLauncher)
                        }

                        R.id.order_delete -> {
                            // The outcome arrives later in onSuccess as "filter-del-success".
                            presenter.deleteFilter(item)
                        }
                    }
                }, 200)
            }
        }
        val divider = resources.getDimensionPixelSize(R.dimen.space_12)
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(
            adapter,
            LinearItemDecoration(0, divider, 0, 0, true),
            onRefreshListener = {
                requestPage(1)
            },
        )
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        requestPage(1)
    }

    private fun requestPage(index: Int) {
        pageNum = index
        presenter.queryFilterPage(FilterParam(keyword, pageNum, pageSize, 1))
    }

    private fun loadMore() {
        // Everything is loaded once the loaded pages cover the total count
        val currentSize = loadedPage * pageSize
        if (currentSize >= totalCount) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            requestPage(loadedPage + 1)
        }
    }

    override fun createPresenter() = KeyWordPresenter()

    override fun onError(error: Any?) {
        super.onError(error)
        // An empty list is set only when nothing is shown, so a failed refresh or load-more keeps
        // the rows already there.
        if (adapter.isAdapterEmpty()) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(mutableListOf())
        }
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        if (response is ApiResponse<*>) {
            when (response.action) {
                "filter-list-success" -> {
                    // Page 1 replaces the rows and later pages are appended, so each result must
                    // match the pageNum that requested it.
                    if (pageNum == 1) items.clear()
                    loadedPage = pageNum
                    totalCount = response.value.toInt()
                    items.addAll(response.list as MutableList<ScheduleFilterResp>)
                    // The same items list is passed on every call; the cast only satisfies the
                    // method's signature.
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(items as MutableList<Nothing>)
                }

                "filter-del-success" -> {
                    // The response value carries the id of the deleted filter.
                    val id = response.value.toInt()
                    items.removeAll { item -> item.id == id }
                    // The row is removed from the view only if the id is still found in the
                    // adapter's data.
                    val pos = adapter.data.indexOfLast { item ->  item.id == id }
                    if (pos != -1) {
                        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).removeItemAt(pos)
                    }
                    AppFacade.showMessageRes(this, R.string.delete_saved_keyword)
                }
            }
        }
    }

    private fun onEditResult(result: ActivityResult) {
        // Cancelled results, or results without data or an "editData" extra, leave the list
        // unchanged.
        if (result.resultCode != RESULT_OK) return
        val intent = result.data ?: return
        val updated = intent.getParcelableExtra<ScheduleFilterResp>("editData") ?: return
        // Rows are matched by id; an edited filter that is not loaded is ignored.
        val index = items.indexOfLast { item -> item.id == updated.id }
        if (index != -1) {
            items[index] = updated
            adapter.setData(index, updated)
        }
    }
}
