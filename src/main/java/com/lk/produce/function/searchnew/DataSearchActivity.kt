/*
 * Runs a paged search over result rows plus a side drawer listing PPT QR codes, both fed by one
 * DataSearchPresenter. Keyword submits, category taps, pull-to-refresh and filter results all go
 * through loadPage, which writes page, size and keyword into the shared filter before calling
 * presenter.searchData. onSuccess tells the responses apart by ApiResponse.type. Search pages pile
 * up in items, which is cleared only when a page-1 response comes back. The drawer calls
 * queryQrCodes to fill pptList, and a row tap calls flushQrCode; the finish response then removes
 * the row remembered in pptPosition.
 */
package com.lk.produce.function.searchnew

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.datasearch.adapter.PptAdapter
import com.lk.produce.function.datasearch.entity.FlushPptParams
import com.lk.produce.function.datasearch.entity.PptEntity
import com.lk.produce.function.datasearch.entity.PptParams
import com.lk.produce.function.searchnew.adapter.SearchResultAdapter
import com.lk.produce.function.searchnew.entity.DataSearchDTO
import com.lk.produce.function.searchnew.entity.DataSearchParam
import com.lk.produce.function.searchnew.presenter.DataSearchPresenter
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.setText
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import mvp.ApiResponse
import app.common2.DensityUtils
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.ViewBindings

class DataSearchActivity : BaseMvpActivity<DataSearchPresenter>() {
    /**
     * Current search term sent with every page request; it stays null until a keyword is submitted
     * or a category is picked, and it is kept across later pages and filter changes.
     */
    private var keyword : String?=null
    override fun getLayoutId(): Int = R.layout.activity_search_data

    override fun createPresenter(): DataSearchPresenter {
        return DataSearchPresenter()
    }
    /**
     * Views already found by findViewCached, keyed by resource id.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    private fun  setKeyword(keyword:String){
        this.keyword=keyword
    }
    private lateinit var filterView: View
    /**
     * Request object shared by every search call; loadPage overwrites its paging and keyword
     * fields, and the filter screen's result replaces it whole.
     */
    private var filter: DataSearchParam = DataSearchParam()

    /**
     * Handles the filter screen's result. The filter icon is shown selected unless the screen
     * reports a reset. The returned JSON replaces filter, falling back to a default
     * DataSearchParam when parsing yields null. autoRefresh then starts a new page-1 search.
     */
    private val filterLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val isReset = result.data?.getBooleanExtra("reset", false) ?: false
                filterView.isSelected = !isReset
                filter =
                    JsonUtils.fromJson(
                        result.data?.getStringExtra("filter"),
                        DataSearchParam::class.java
                    ) ?: DataSearchParam()
                findViewCached<SwipeRefreshRecyclerView>(R.id.refresh_lay).autoRefresh()
            }
        }


    /**
     * Takes an edited item back from the detail screen and puts it at the position of the first
     * row with the same id, in both items and the adapter row; a missing or unmatched item changes
     * nothing.
     */
    private val detailLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // 关键点：从 Result 的 Data 中取数据，而不是拿 intent 变量
                val resultIntent = result.data
                val resultDto = JsonUtils.fromJson(
                    resultIntent?.getStringExtra("detail"),
                    DataSearchDTO.ListItem::class.java
                )

                resultDto?.let { updatedItem ->
                    val list = adapter.data.toMutableList()
                    val index =
                        list.indexOfFirst { it.id == updatedItem.id }

                    if (index != -1) {
                        // 更新内存
                        items[index] = updatedItem
                        // 更新 UI
                        adapter.setData(index, updatedItem)
                    }
                }
            }
        }
    /**
     * total is the full result count from the last list response; page is the last requested page,
     * starting at 1, and pageSize is fixed at 20.
     */
    private var total = 0
    private var page = 1
    private var pageSize = 20
    /**
     * Rows of the drawer's QR-code list; PptAdapter is built over this same list.
     */
    private val pptList: MutableList<PptEntity.ListDTO> = mutableListOf()
    private fun onCacheClick(view: View) {
        startActivity(Intent(this, DataSearchCacheActivity::class.java))
    }

    /**
     * Opens the right-side drawer and asks for the first 20 QR-code entries on every open; the
     * answer arrives in onSuccess as ppt-success.
     */
    private fun onDrawerClick(view: View) {
        findViewCached<DrawerLayout>(R.id.data_search_drawer).openDrawer(Gravity.RIGHT)
        //查询ppt
        val pptparams = PptParams()
        pptparams.pageNum = 1
        pptparams.pageSize = 20
        presenter.queryQrCodes(pptparams)
    }

    private fun onLoadMore() {
        // Stops paging once the requested pages cover total. With total 45, page 3 gives 60 >= 45,
        // so load-more ends; page 2 gives 40, so page 3 is requested.
        if (page * pageSize >= total) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            loadPage(page + 1)
        }
    }

    /**
     * Shared row-click handler. A category row puts its Chinese name into the search box and
     * restarts from page 1. Any other row opens the detail screen with that row as JSON.
     */
    private fun onCategoryItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter is SearchResultAdapter.SearchCategoryAdapter) {
            val dto = adapter.getItemOrNull(position) ?: return
            findViewCached<KeyWordSearchView>(R.id.search_view).setText(dto.nameZh)
            keyword = dto.nameZh
            loadPage(1)
        } else {
            val dto = adapter.getItemOrNull(position) as? DataSearchDTO.ListItem ?: return
            // Serializes the row, then deletes two fixed escaped substrings from the JSON text
            // before it goes to the detail screen.
            val jsonListItem=JsonUtils.toJson(dto).replace("\\u003cb style\\u003d\\u0027color:red\\u0027\\u003e","").replace("\\u003c/b\\u003e","")
            DeatailDataSearchActivity.start(this, jsonListItem, detailLauncher)
        }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Passes the current filter as JSON so the filter screen starts from the values now in use.
     */
    private fun onFilterClick(view: View) {
        val json = JsonUtils.toJson(filter)
        DataSearchFilterActivity.start(this, json, filterLauncher)
    }
    /**
     * Remembers the tapped row so the flush-code-finish response knows which entry to remove, then
     * asks for a refresh of that entry's code.
     */
    private fun onPptItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        pptPosition = position
        //更新二维码
        val flushPptParams = FlushPptParams()
        flushPptParams.qrCode = pptList[position].code.toString()
        presenter.flushQrCode(flushPptParams)
    }


    /**
     * Index of the QR-code row tapped most recently.
     */
    private var pptPosition = 0
    /**
     * Wires the title bar, the keyword box, the result list and the filter button. The title bar
     * gets back, the cache screen and an added QR-code icon that opens the drawer. The result list
     * gets pull-to-refresh and load-more.
     */
    override fun initViews() {
        findViewCached<CommonTitleView>(R.id.common_title).setTitle("档案中心")
        loadingDialog =  LoadingDialog(this)
        val titleView = findViewById<CommonTitleView>(R.id.common_title)
        titleView.getBackIv().setOnClickListener { onBackClick(it) }
        titleView.getRightIconIv().setImageResource(R.mipmap.ic_derive)
        val padding = resources.getDimensionPixelSize(R.dimen.dp_10)
        titleView.getRightIconIv().setPadding(padding, padding, padding, padding)
        titleView.getRightIconIv().setOnClickListener { onCacheClick(it) }
        val imageView = ImageView(this)
        imageView.setImageResource(R.mipmap.ic_pop_qrcode)
        titleView.getRightPart().addView(imageView)
        // The cast holds only if getRightPart() is a LinearLayout, whose addView gives the child
        // default LinearLayout params.
        val imageViewParams = imageView.layoutParams as LinearLayout.LayoutParams
        val space = DensityUtils.dp2px(this, 10f)
        imageViewParams.width = DensityUtils.dp2px(this, 31f)
        imageViewParams.height = DensityUtils.dp2px(this, 31f)
        // With a 10dp space, this leaves a 15dp gap before the icon and 5dp padding inside its
        // 31dp square.
        imageViewParams.leftMargin = (space * 1.5f).toInt()
        imageView.setPadding(space / 2, space / 2, space / 2, space / 2)
        imageView.layoutParams = imageViewParams
        imageView.setOnClickListener { onDrawerClick(it) }
        findViewCached<KeyWordSearchView>(R.id.search_view).setListener(object :KeyWordSearchView.KeywordListener{
            override fun onKeywordSubmitted(keyword: String) {
                setKeyword(keyword)
                showLoading()
                loadPage(1)
            }

        })
        // adapter must exist before the list is set up, because the refresh and load-more
        // callbacks both use it.
        adapter = createAdapter()
        adapter.loadMoreModule.setOnLoadMoreListener { onLoadMore() }
        val swipeRefreshRecyclerView =
            findViewCached<SwipeRefreshRecyclerView>(R.id.refresh_lay)
        swipeRefreshRecyclerView.setupAdapter(adapter, LinearItemDecoration(0, space, 0, 0, true)) {
            loadPage(1)
        }

        filterView = findViewById<View>(R.id.filter_ll)
        ViewBindings.setSafeClickListener(filterView) { onFilterClick(it) }
        // Starts unselected; a later filter result marks it selected whenever a non-reset filter
        // comes back.
        filterView.isSelected = false
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)

    }
    /**
     * Created on the first non-empty ppt-success response and reused after that.
     */
    lateinit var pptAdapter: PptAdapter

    /**
     * Loads the first page with no keyword and the default filter as soon as the screen opens.
     */
    override fun initData() {
        super.initData()
        showLoading()
        loadPage(1)
    }

    private lateinit var adapter: SearchResultAdapter
    private fun createAdapter(): SearchResultAdapter {
        val adapter = SearchResultAdapter()
        adapter.setOnItemClickListener(object: OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                onCategoryItemClick(adapter,view,position)
            }

        })
        return adapter
    }
    //分页三个参数
    private fun loadPage(page: Int) {
        this.page = page
        if (page == 1) {
            showLoading()
        }
        filter.pageNum = page
        filter.pageSize = pageSize
        filter.keyword=keyword
        presenter.searchData(filter)
    }
    /**
     * All result rows loaded so far across pages, in the order received.
     */
    private val items: MutableList<DataSearchDTO.ListItem> = mutableListOf()
    override fun onError(error: Any?) {
        super.onError(error)
        // A failed load-more moves page back to the last page that arrived, so the next scroll
        // asks for the same page again, and marks the footer as failed.
        if (adapter.loadMoreModule.isLoading) {
            page -= 1
            adapter.loadMoreModule.loadMoreFail()
        }
        // When nothing has been loaded, an empty list is still handed to the list view.
        if (ViewBindings.isAdapterEmpty(adapter)) {
            val rv = findViewCached<SwipeRefreshRecyclerView>(R.id.refresh_lay)
           rv.setNewDataSimple(mutableListOf())
        }
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        if (response is ApiResponse<*>) {
            // Page 1 replaces the rows and later pages append. The whole list built so far is
            // passed each time, so page 2 of 20 shows 40 rows.
            if ( response.type == "list-success"){
                if (page == 1) {
                    items.clear()
                }
                total = response.total
                items.addAll((response.data as MutableList<DataSearchDTO.ListItem>))
                val  rv=findViewCached<SwipeRefreshRecyclerView>(R.id.refresh_lay)
                rv.setNewDataSimple(items as MutableList<Nothing>)
            }else if(response.type == "ppt-success"){
               // An empty QR-code list swaps the recycler for the no-data view; otherwise the
               // recycler is shown and its rows replaced.
               var pptEntity =  response.data as?PptEntity?:return
                if (pptEntity.list.size==0){
                    findViewCached<LinearLayout>(R.id.ppt_no_data).visibility=View.VISIBLE
                    findViewCached<RecyclerView>(R.id.rv_ppt).visibility=View.GONE
                }else{
                    findViewCached<LinearLayout>(R.id.ppt_no_data).visibility=View.GONE
                    findViewCached<RecyclerView>(R.id.rv_ppt).visibility=View.VISIBLE
                    val  rv_ppt=findViewCached<RecyclerView>(R.id.rv_ppt)
                    rv_ppt.let {
                    // The adapter and layout manager are attached only on the first non-empty
                    // response.
                    if (it.adapter==null){
                        pptAdapter= PptAdapter(R.layout.item_ppt,pptList)
                        it.adapter=pptAdapter
                        it.layoutManager=LinearLayoutManager(this)
                    }}
                    pptList.clear()
                    pptList.addAll(pptEntity.list)
                    pptAdapter.setList(pptList)
                    // The click listener is set again on every non-empty ppt-success response,
                    // replacing the previous one.
                    pptAdapter.setOnItemClickListener(object: OnItemClickListener{
                        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        onPptItemClick(adapter,view,position);
                        }
                    })
                    }
            }else if (response.type == "flush-code-finish"){
                // Removes the row at pptPosition and shows the no-data view once the last row is
                // gone.
                pptList.removeAt(pptPosition)
                pptAdapter.notifyItemRemoved(pptPosition)
                if (pptList.size==0){
                    findViewCached<LinearLayout>(R.id.ppt_no_data).visibility=View.VISIBLE
                    findViewCached<RecyclerView>(R.id.rv_ppt).visibility=View.GONE

                }
                }
            }
        }

    // Looks a view up once and keeps it by id; a missing view is not cached.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // The cast is unchecked, so a wrong T fails only at the caller, where the view is used as
        // that type.
        return view as T
    }

}
