/*
 * Shows paged search results for the keyword held by DataSearchActivity, split into a video tab
 * and a file tab, with a horizontal row of grade filter chips above the list. Every trigger (tab
 * switch, pull-to-refresh, chip click, load-more, SearchRefreshEvent and the first load) first
 * resets or advances pageNum and then calls requestSearch. requestSearch builds fresh parameters
 * from the tab, grade and page state, and records the keyword in a history preference. It then
 * combines the result-list request with an optional count-and-grade request and sends each
 * ApiResponse to onSuccess or onError by its type string. Count responses store tab totals in each
 * title's tag, which updateTabStyle renders, while LabelEditEvent patches one matching row in
 * place.
 */
package com.lk.produce.function.datasearch.fragment

import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.mvpcore.BaseMvpFragment
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.datasearch.DataSearchActivity
import com.lk.produce.function.datasearch.adapter.DataSearchAdapter
import com.lk.produce.function.datasearch.adapter.FileTypeAdapter
import com.lk.produce.function.datasearch.entity.DataSearchEntity
import com.lk.produce.function.datasearch.entity.DataSearchParams
import com.lk.produce.function.datasearch.entity.LabelEditEvent
import com.lk.produce.function.datasearch.entity.SearchRefreshEvent
import com.lk.produce.function.datasearch.presenter.DataSearchPresenter1
import com.lk.produce.home.entity.DpEntity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.prefs.Prefs
import app.common2.DoubleTapTabListener
import app.common2.LoadingDialog
import app.common2.ThreadUtils
import app.common2.setSafeClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import mvp.ApiResponse
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.Subscribe

class SearchResultFragment: BaseMvpFragment<DataSearchPresenter1>() {
    /**
     * Keyword sent with the previous request; requestSearch compares it with the activity's
     * current keyword to drop a grade filter left over from an earlier search.
     */
    private var searchKeyword: String?=null
    /**
     * Totals for the video tab (totalCount) and the file tab (totalCountOther), filled from the
     * count response and used by load-more to decide when paging ends.
     */
    private var totalCount = 0
    private var totalCountOther = 0
    private var defaultCount = 0

    /**
     * Read from LoginHelper in initListeners and handed to the result adapter; a null value makes
     * that call throw.
     */
    private var editPermissions: List<String>?=null

    private lateinit var searchResultAdapter: DataSearchAdapter

    private lateinit var fileTypeAdapter: FileTypeAdapter
    /**
     * Grade id of the chip currently toggled on, or null for no filter; it is sent as a
     * one-element fileGrades list.
     */
    private var selectedGradeId: Int? = null
    private val dpEntities = mutableListOf<DpEntity>()
    /**
     * Backing list shared with searchResultAdapter: page 1 replaces its contents and later pages
     * append to it.
     */
    private val searchResults = mutableListOf<DataSearchEntity.ListDTO>()
    private var searchParams = DataSearchParams()
    /**
     * One-based page index; every trigger that starts a fresh search sets it back to 1 before
     * calling requestSearch.
     */
    private var pageNum = 1
    private val pageSize = 10

    /**
     * tabTitles and tabTypes are parallel arrays indexed by tab position, filled in initView
     * before initTabs reads them.
     */
    private var tabTitles = arrayOf<String>()
    private var tabTypes = intArrayOf()

    /**
     * File type codes sent as searchParams.fileType; when the current type is typeAll, load-more
     * stops after each page.
     */
    private val typeFile = 1
    private val typeVideo = 2
    private val typeAll = 100

    /**
     * Starts as video to match tab 0, which initTabs styles as selected.
     */
    private var currentFileType = typeVideo

    override fun createPresenter(): DataSearchPresenter1 {
        return DataSearchPresenter1()
    }

    /**
     * A tab is added only where no tab exists yet at that position, so existing tabs are not
     * duplicated; styling the first tab as selected also sets currentFileType to tabTypes[0].
     */
    private fun initTabs() {
        for (i in tabTitles.indices) {
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
            if (tabLayout.getTabAt(i) == null) {
                val tab = tabLayout.newTab()
                val customView = LayoutInflater.from(activity).inflate(R.layout.item_tab, tabLayout, false)
                tab.customView = customView

                val title = customView.findViewById<TextView>(R.id.tv_title)
                title.text = tabTitles[i]

                tabLayout.addTab(tab)
                updateTabStyle(tab, i == 0)
            }
        }
        requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : DoubleTapTabListener() {
            // Switching tabs clears the grade filter and reloads page 1 together with counts and
            // grades; updateTabStyle runs first so the request uses the new tab's file type.
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                updateTabStyle(tab, true)
                selectedGradeId = null
                pageNum = 1
                requestSearch(true, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                super.onTabUnselected(tab)
                updateTabStyle(tab, false)
            }
        })
    }

    /**
     * Only "result-search-fail" is acted on; other failure types, including the placeholder
     * response described in requestSearch, fall through with no effect.
     */
    override fun onError(o: Any) {
        if (o is ApiResponse<*>) {
            val response = o
            if ("result-search-fail" == response?.type) {
                // The empty placeholder appears only when no rows are shown yet, so a failed later
                // page keeps the rows already loaded.
                if (searchResultAdapter.data.isEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.search_result_rv).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_null).visibility = View.VISIBLE
                }
                // A failed later page rolls the page number back, so the next load-more retries it.
                if (pageNum > 1) {
                    pageNum--
                }
                // Both spinners are stopped whatever page failed, so neither load-more nor
                // pull-to-refresh stays stuck loading.
                searchResultAdapter.loadMoreModule.loadMoreComplete()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_lay).finishRefresh()
            } else if ("file-grade-fail" == response?.type) {

            }
        }
    }

    override fun onSuccess(o: Any?) {
        val response = o as? ApiResponse<*> ?: return

        if ("result-search-success" == response.type) {
            val entity = response.data as DataSearchEntity
            // The list is assumed non-null here; a null list would throw.
            if (entity.list!!.size > 0) {
                requireView().findViewById<LinearLayout>(R.id.ll_null).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.search_result_rv).visibility = View.VISIBLE
                // Page 1 replaces the rows and later pages append; the same list object is passed
                // back to the adapter each time.
                if (pageNum == 1) {
                    searchResults.clear()
                }
                searchResults.addAll(entity.list!!)
                searchResultAdapter.setNewData(searchResults)
            } else {
                // An empty first page clears the rows, while an empty later page keeps them, so
                // the placeholder shows only when nothing at all is listed.
                if (pageNum == 1) {
                    searchResults.clear()
                    searchResultAdapter.setNewData(searchResults)
                }
                if (searchResultAdapter.itemCount == 0) {
                    requireView().findViewById<RecyclerView>(R.id.search_result_rv).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_null).visibility = View.VISIBLE
                }
            }
            searchResultAdapter.loadMoreModule.loadMoreComplete()
            // With typeAll there is no total to page against, so load-more is ended after every
            // page.
            if (currentFileType == typeAll) {
                searchResultAdapter.loadMoreModule.loadMoreEnd()
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_lay).finishRefresh()
        } else if ("search-doc-success" == response.type) {
            val entity = response.data as DataSearchEntity
            // The response's total belongs to the tab that was current and total2 to the other
            // tab; for example, on the file tab with total=40 and total2=7, the file tab shows 40
            // and the video tab shows 7.
            if (this.currentFileType == typeFile) {
                totalCountOther = entity.total
                totalCount = entity.total2
            } else {
                totalCountOther = entity.total2
                totalCount = entity.total
            }
            updateTabCounts(totalCount, totalCountOther, defaultCount)
            val dtos: MutableList<DataSearchEntity.GradeGroupDTO> = entity.gradeGroup ?: ArrayList()
            // Re-marks the chip matching selectedGradeId so the active filter stays highlighted
            // after the chip list is reloaded.
            for (dto in dtos) {
                if (dto.gradeId == selectedGradeId) {
                    dto.isSelect = true
                }
            }
            fileTypeAdapter.setNewData(entity.gradeGroup ?: ArrayList())
            // The filter row is hidden whenever the response carries no grade groups.
            requireView().findViewById<LinearLayout>(R.id.filetype_ll).visibility = if (fileTypeAdapter.itemCount == 0) View.GONE else View.VISIBLE

        } else if ("file-grade-success" == response.type) {

        }
    }

    /**
     * Updates the first row whose fileId matches: its name is set and its labels are joined with
     * commas. Only that row is redrawn, and the return exits edit because forEachIndexed is
     * inline.
     */
    @Subscribe
    fun edit(event: LabelEditEvent) {

        searchResults.forEachIndexed { index, listDTO ->
            if (listDTO.fileId == event.fileId) {
                listDTO.fileName = event.title
                listDTO.fileLabel = java.lang.String.join(",", event.labels)
                searchResultAdapter.notifyItemChanged(index)
                return
            }
        }

    }

    /**
     * An event with a keyword passes it to the activity first, so the page-1 reload that follows
     * reads the new keyword.
     */
    @Subscribe
    fun refresh(event: SearchRefreshEvent) {
        event.keyWord?.let {
            (activity as DataSearchActivity).setKeyWord(false, it)
        }
        pageNum = 1
        requestSearch(true, true)
    }



    /**
     * When the title carries a count tag, the text is rebuilt as title(count): the title part
     * follows the selection colour and the count always uses the selected colour. Without a tag,
     * only the plain text colour changes. Selecting a tab also sets currentFileType from tabTypes.
     */
    private fun updateTabStyle(tab: TabLayout.Tab, isSelected: Boolean) {
        val customView = tab.customView ?: return

        val title = customView.findViewById<TextView>(R.id.tv_title)
        val underline = customView.findViewById<View>(R.id.view_underline)
        if (title.tag != null) {
            val titleText = SpannableStringBuilder()
            val regularTitle = SpannableString(tabTitles[tab.position])
            regularTitle.setSpan(ForegroundColorSpan(activity!!.getColor(if (isSelected) R.color.color_01366 else R.color.color_09727)), 0, regularTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val bracketOpen = SpannableString("(")
            bracketOpen.setSpan(ForegroundColorSpan(activity!!.getColor(R.color.color_09727)), 0, bracketOpen.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val number = SpannableString(title.tag.toString())
            number.setSpan(ForegroundColorSpan(activity!!.getColor(R.color.color_01366)), 0, number.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val bracketClose = SpannableString(")")
            bracketClose.setSpan(ForegroundColorSpan(activity!!.getColor(R.color.color_09727)), 0, bracketClose.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            titleText.append(regularTitle)
            titleText.append(bracketOpen)
            titleText.append(number)
            titleText.append(bracketClose)

            title.text = titleText
        } else {
            title.setTextColor(activity!!.getColor(if (isSelected) R.color.color_01366 else R.color.color_09727))
        }

        // The underline always has the selected colour; selection only toggles whether it is
        // visible.
        underline.setBackgroundColor(activity!!.getColor(R.color.color_01366))
        underline.visibility = if (isSelected) View.VISIBLE else View.GONE

        if (isSelected) {
            currentFileType = tabTypes[tab.position]
        }
    }

    /**
     * showLoading decides whether the dialog appears, and searchDoc decides whether tab counts and
     * grade groups are fetched along with the result page.
     */
    private fun requestSearch(showLoading: Boolean, searchDoc: Boolean) {

        // A changed keyword invalidates the chosen grade, so the filter is cleared before the
        // parameters are built.
        if (searchKeyword != (activity as DataSearchActivity).getKeyWord()) {
            selectedGradeId = null
        }

        // Parameters are rebuilt from scratch on every call, so no field from an earlier request
        // carries over.
        searchParams = DataSearchParams()
        searchParams.fileGrades = if (selectedGradeId != null) mutableListOf(selectedGradeId.toString()) else null
        searchParams.fileType = currentFileType
        searchParams.indexName = ""
        searchParams.keyWord = ((activity as DataSearchActivity).getKeyWord())
        searchParams.pageNum = (pageNum)
        searchParams.pageSize = (pageSize)

        searchKeyword = (activity as DataSearchActivity).getKeyWord()

        try {
            // Search history: keep the last 15 entries and move the current keyword to the end
            if (!TextUtils.isEmpty(searchKeyword)) {
                var list: MutableList<String>? = null
                val data = Prefs.getString("search_history", null)
                if (data != null) {
                    list = data.split(",").toMutableList()
                }
                if (list == null) {
                    list = ArrayList()
                }
                // Trimming happens before the new keyword is appended, so the stored list can
                // reach 16; for example, 20 stored entries become 15, and adding the keyword gives
                // 16.
                if (list.size > 15) {
                    list = list.subList(list.size - 15, list.size)
                }
                // A repeated keyword is removed and re-added, which moves it to the end instead of
                // storing it twice.
                if (list.contains(searchKeyword)) {
                    list.remove(searchKeyword)
                }
                list.add(searchKeyword!!)
                Prefs.putString("search_history", list.joinToString(","))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val searchResultObservable =
                mPresenter.searchResult(searchParams)
        // When counts are not wanted, a bare ApiResponse stands in so combineLatest still gets a
        // second source. Unless its type is "search-doc-success", it goes to onError, which
        // ignores it.
        val docSearchObservable =
                if (searchDoc) mPresenter.searchDoc(searchParams) else Observable.just(ApiResponse())


        // combineLatest calls the handler only after both sources have emitted. The handler then
        // posts to the main thread and dispatches the result response before the doc response.
        addDisposable(
                Observable.combineLatest(
                        searchResultObservable,
                        docSearchObservable
                ) { resultResponse: ApiResponse<*>, docResponse: ApiResponse<*> ->
                    ThreadUtils.runOnMainThread {
                        if (resultResponse.type == "result-search-success") {
                            onSuccess(resultResponse)
                        } else {
                            onError(resultResponse)
                        }
                        if (docResponse.type == "search-doc-success") {
                            onSuccess(docResponse)
                        } else {
                            onError(docResponse)
                        }
                    }
                }
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe {
                            // The dialog is shown on subscribe and hidden in doFinally, which runs
                            // on completion, on error and on disposal.
                            if (showLoading) showLoading()
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            hideLoading()
                        }
                        .doOnTerminate {
                        }
                        .subscribe()

        )
    }

    /**
     * Stores the video count on tab 0 and the file count on tab 1, matching the order of
     * tabTitles. Every tab is then restyled with its current selection so the titles show the new
     * numbers.
     */
    private fun updateTabCounts(videoCount: Int, fileCount: Int, allCount: Int) {
        val videoTab = requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)
        if (videoTab != null) {
            val customView = videoTab.customView
            val title = customView!!.findViewById<TextView>(R.id.tv_title)
            title.tag = videoCount
        }
        val fileTab = requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)
        if (fileTab != null) {
            val customView = fileTab.customView
            val title = customView!!.findViewById<TextView>(R.id.tv_title)
            title.tag = fileCount
        }

        for (index in 0 until requireView().findViewById<TabLayout>(R.id.tab_layout).tabCount) {
            val tab = requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)
            if (tab != null) {
                updateTabStyle(tab, tab.isSelected)
            }
        }
    }

    /**
     * tabTitles and tabTypes must be set before initTabs, which builds tabs from them.
     */
    override fun initView(view: View) {
        tabTitles = arrayOf(
                getString(R.string.home_video),
                getString(R.string.home_file)
        )
        tabTypes = intArrayOf(
                typeVideo,
                typeFile
        )
        mLoadingDialog = LoadingDialog(activity)

        initTabs()
        // Pull-to-refresh reloads page 1 with counts but without the dialog, since the refresh
        // header already shows progress.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_lay).setOnRefreshListener { refreshLayout ->
            pageNum = 1
            requestSearch(false, true)
        }
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.search_result_rv).layoutManager=layoutManager
        addItemDecoration(requireView().findViewById<RecyclerView>(R.id.search_result_rv))
        // The back-to-top button appears once the first visible row index reaches 3.
        requireView().findViewById<RecyclerView>(R.id.search_result_rv).setOnScrollChangeListener { v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            val lm = requireView().findViewById<RecyclerView>(R.id.search_result_rv).layoutManager as LinearLayoutManager
            val firstVisibleItemPosition = lm.findFirstVisibleItemPosition()
            requireView().findViewById<ImageView>(R.id.iv_top).visibility = if (firstVisibleItemPosition >= 3) View.VISIBLE else View.GONE
        }

        val backToTopIv = requireView().findViewById<ImageView>(R.id.iv_top)
        // Jumps straight to the first row, fades the button out over 300 ms and hides it.
        backToTopIv.setSafeClickListener {
            requireView().findViewById<RecyclerView>(R.id.search_result_rv).scrollToPosition(0)
            val alphaAnimation = AlphaAnimation(1f, 0f)
            alphaAnimation.duration = 300
            backToTopIv.startAnimation(alphaAnimation)
            backToTopIv.visibility = View.GONE
        }

        fileTypeAdapter = FileTypeAdapter()
        // Chips behave as a single-select toggle: any other selected chip is cleared, and the
        // clicked chip flips. selectedGradeId follows the clicked chip's new state.
        fileTypeAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val item = adapter.getItem(position)
            if (item !is DataSearchEntity.GradeGroupDTO) return@setOnItemClickListener
            fileTypeAdapter.data.forEachIndexed { index, grade ->
                if (grade.gradeId != item.gradeId && grade.isSelect) {
                    grade.isSelect = false
                    adapter.notifyItemChanged(index)
                }
            }
            item.isSelect = !item.isSelect
            selectedGradeId = if (item.isSelect) item.gradeId else null

            adapter.notifyItemChanged(position)
            pageNum = 1
            // Reloads page 1 without refetching grades, so the chip list and its selection stay as
            // they are.
            requestSearch(true, false)
        }
        requireView().findViewById<RecyclerView>(R.id.filetype_rv).adapter = fileTypeAdapter
        requireView().findViewById<RecyclerView>(R.id.filetype_rv).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.filetype_rv).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.filetype_rv).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, position, parent)
                // Every chip except the first gets a left gap of d_4.
                if (position > 0) {
                    outRect.left = activity!!.resources.getDimensionPixelSize(R.dimen.d_4)
                }
            }
        })
    }

    /**
     * Adds a d_12 top offset above every result row.
     */
    private fun addItemDecoration(recyclerView: RecyclerView) {
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                if (recyclerView == requireView().findViewById<RecyclerView>(R.id.search_result_rv)) {
                    outRect.top = resources.getDimensionPixelSize(R.dimen.d_12)
                }
            }
        })
    }

    private val itemClickListener = OnItemClickListener { adapter, view, position ->

    }

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_search_result_layout, null)
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun initListeners() {
        super.initListeners()
        this.editPermissions = LoginHelper.editPermission
        // The adapter wraps the shared searchResults list, so onSuccess and edit change the rows
        // it shows.
        searchResultAdapter = DataSearchAdapter(this.searchResults, this.editPermissions!!)

        val searchResultRv = requireView().findViewById<RecyclerView>(R.id.search_result_rv)
        searchResultRv.adapter = this.searchResultAdapter
        searchResultAdapter.setOnItemClickListener(this.itemClickListener)
        val loadMoreHelper = searchResultAdapter.loadMoreModule
        // The video tab pages against totalCount, the file tab against totalCountOther
        loadMoreHelper.setOnLoadMoreListener {
            // For example, with pageSize 10 and pageNum 3, a total of 25 ends paging because 30 ≥
            // 25. A total of 35 advances to page 4 and fetches it without counts.
            if (currentFileType != typeAll) {
                if (pageSize * pageNum >= (if (currentFileType == typeVideo) totalCount else totalCountOther)) {
                    loadMoreHelper.loadMoreEnd()
                } else {
                    pageNum++
                    requestSearch(false, false)
                }
            }
        }
        requestSearch(true, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
