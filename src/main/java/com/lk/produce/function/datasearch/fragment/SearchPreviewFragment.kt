/*
 * Drives the search preview screen: saved search history, a hot-search ranking loaded through the
 * presenter, and resource tags passed in as JSON arguments. History lives in Prefs as one
 * comma-joined string. loadHistory parses that string into an access-ordered map and rebuilds the
 * history chips, while saveHistory writes the string back and then reloads. Every tap on a history
 * chip, hot-search row or resource tag calls saveHistory and then postSearch, which posts a
 * SearchRefreshEvent and closes a hosting QuickSearchActivity. The hot-search request sent from
 * initListeners answers through onSuccess, which writes into the adapter created in initView, so
 * that adapter must be assigned before a result arrives.
 */
package com.lk.produce.function.datasearch.fragment

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.mvpcore.BaseMvpFragment
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.datasearch.QuickSearchActivity
import com.lk.produce.function.datasearch.adapter.LableItemAdapter
import com.lk.produce.function.datasearch.adapter.ResourceTypeAdapter
import com.lk.produce.function.datasearch.adapter.SearchPreviewAdapter
import com.lk.produce.function.datasearch.entity.HotSearchEntity
import com.lk.produce.function.datasearch.entity.HotSearchParams
import com.lk.produce.function.datasearch.entity.ResourceTagDTO
import com.lk.produce.function.datasearch.entity.SearchRefreshEvent
import com.lk.produce.function.datasearch.presenter.SearchPreviewPresenter
import com.chad.library.adapter.base.listener.OnItemClickListener
import mvp.ApiResponse
import app.prefs.Prefs
import app.common2.DensityUtils
import app.common2.JsonUtils
import app.common2.ListUtils
import app.common2.setSafeClickListener

class SearchPreviewFragment: BaseMvpFragment<SearchPreviewPresenter>() {
    lateinit var adapter: SearchPreviewAdapter
    private val hotSearchList = mutableListOf<HotSearchEntity>()
    /**
     * Only the keys of historyKeyMap are used, for uniqueness and order, so every entry shares
     * this one value.
     */
    private val placeholder = Any() //map填充值
    /**
     * The third argument true makes the map access-ordered: a put or get of an existing key moves
     * it to the end, so the last key is the most recently used keyword.
     */
    var historyKeyMap = LinkedHashMap<String, Any>(16, 0.75f, true)
    private val historyList = mutableListOf<String>()
    private val resourceTags = mutableListOf<ResourceTagDTO>()
     override fun createPresenter() = SearchPreviewPresenter()

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.search_preview_layout, null)
    }

    /**
     * Runs at start, after each save and after clearing; each call rebuilds the map from the
     * stored string and installs a new history adapter.
     */
    private fun loadHistory() {
        //历史记录
        val historyStr = Prefs.getString("search_history", null)
        historyKeyMap.clear()
        // A missing preference leaves the map empty, and duplicate stored entries collapse into
        // one key.
        historyStr?.split(",")?.let {
            it.forEach { history ->
                historyKeyMap[history] = placeholder
            }
        }
        historyList.clear()
        historyList.addAll(historyKeyMap.keys.toList())
        // The history section is hidden whenever no keyword is stored.
        requireView().findViewById<LinearLayout>(R.id.history_key_lay).visibility = if (ListUtils.isEmpty(historyList)) View.GONE else View.VISIBLE
        val historyAdapter: BaseQuickAdapter<String, BaseViewHolder> = LableItemAdapter(historyList)
        historyAdapter.setOnItemClickListener(object: OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // historyList holds the same keys in the same order as the adapter, so position
                // lookup matches the tapped chip.
                val keyword = historyList.getOrNull(position) ?: return
                saveHistory(keyword)
                postSearch(keyword)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.search_history_rv).setAdapter(historyAdapter)
    }

    private fun requestHotSearch() {
        // The result arrives later in onSuccess with the tag "hot-query-success".
        presenter.loadHotSearch(HotSearchParams(1))
    }

    fun saveHistory(keyword: String) {
        // Re-putting an existing keyword moves it to the end instead of adding a duplicate, so
        // stored "a,b,c" plus "a" becomes "b,c,a".
        historyKeyMap[keyword] = placeholder
        var keywordList = historyKeyMap.keys.toMutableList()
        // access order puts the most recent keywords last, so keep the last 15
        keywordList =  if (keywordList.size > 15) keywordList.subList(keywordList.size - 15, keywordList.size) else keywordList
        // Only the string in Prefs is trimmed. loadHistory then rebuilds the map from it, so with
        // 16 keys subList(1, 16) drops the oldest from both.
        Prefs.putString("search_history", keywordList.joinToString(","))
        loadHistory()
    }

    /**
     * The event is posted before finishing; because of the safe cast, any other host activity
     * stays open.
     */
    private fun postSearch(keyWord: String) {
        val event = SearchRefreshEvent()
        event.keyWord = keyWord
        EventBus.getDefault().post(event)
        (activity as? QuickSearchActivity)?.finish()
    }

    /**
     * Only responses tagged "hot-query-success" whose data casts to a list are applied; any other
     * response changes nothing here beyond the superclass call.
     */
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            if (data.tag == "hot-query-success") {
                (data.data as? MutableList<HotSearchEntity>)?.let {
                    // The copy in hotSearchList matters because the row click handler looks up
                    // items there by position.
                    hotSearchList.clear()
                    hotSearchList.addAll(it)
                    adapter.setList(hotSearchList)
                }
            }
        }
    }

    override fun initView(view: View) {
        resourceTags.clear()
        // The resource tags are parsed from the "resourceTag" fragment argument, which holds a
        // JSON list.
        resourceTags.addAll(JsonUtils.fromJsonList(arguments?.getString("resourceTag"), ResourceTagDTO::class.java))
        val flexboxLayoutManager = FlexboxLayoutManager(activity)
        flexboxLayoutManager.setFlexDirection(0)
        flexboxLayoutManager.setFlexWrap(1)
        requireView().findViewById<RecyclerView>(R.id.search_history_rv).setLayoutManager(flexboxLayoutManager)
        requireView().findViewById<RecyclerView>(R.id.search_history_rv).setItemAnimator(null)
        loadHistory()
        requireView().findViewById<ImageView>(R.id.history_del_tv).setSafeClickListener {
            // Only the positive button clears the history, after which loadHistory finds no
            // preference and hides the section.
            AlertDialog.Builder(activity)
                .setMessage(getString(R.string.msg_del_confirm))
                .setNegativeButton(R.string.label_no, null)
                .setPositiveButton(R.string.label_yes) { dialog, which ->
                    Prefs.remove("search_history")
                    loadHistory()
                }.show()
        }

        requireView().findViewById<RecyclerView>(R.id.hot_search_rv).setLayoutManager(LinearLayoutManager(context))
        requireView().findViewById<RecyclerView>(R.id.hot_search_rv).setItemAnimator(null)
        adapter = SearchPreviewAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val hotSearchEntity = hotSearchList.getOrNull(position) ?: return@setOnItemClickListener
                saveHistory(hotSearchEntity.keyWord)
                postSearch(hotSearchEntity.keyWord)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.hot_search_rv).setAdapter(adapter)
        // With more than 5 tags, only the first 5 show along with the expand toggle; 8 tags, for
        // example, show 5 until expanded.
        val initResourceList = if (resourceTags.size > 5) {
            requireView().findViewById<ImageView>(R.id.expand_iv).visibility = View.VISIBLE
            resourceTags.subList(0, 5)
        } else {
            requireView().findViewById<ImageView>(R.id.expand_iv).visibility = View.GONE
            resourceTags
        }
        val resourceTypeAdapter = ResourceTypeAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val resourceDTO = resourceTags.getOrNull(position) ?: return@setOnItemClickListener
                val keyword = resourceDTO.name
                saveHistory(keyword)
                postSearch(keyword)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.resource_tag_rv).setLayoutManager(LinearLayoutManager(context))
        requireView().findViewById<RecyclerView>(R.id.resource_tag_rv).setItemAnimator(null)
        requireView().findViewById<RecyclerView>(R.id.resource_tag_rv).addItemDecoration(object: RecyclerView.ItemDecoration() {
            // The 1dp gap is converted to pixels once, when the decoration is created.
            private val topSpacing = DensityUtils.dp2px(activity, 1F)
            override fun getItemOffsets(
                outRect: Rect,
                position: Int,
                parent: RecyclerView
            ) {
                super.getItemOffsets(outRect, position, parent)
                // Every row except the first gets the top gap, so spacing appears only between
                // rows.
                if (position > 0) {
                    outRect.top = topSpacing
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.resource_tag_rv).setAdapter(resourceTypeAdapter)
        resourceTypeAdapter.setList(initResourceList)
        requireView().findViewById<ImageView>(R.id.expand_iv).setSafeClickListener {
            // isSelected holds the expanded state: true shows all tags and false returns to the
            // first 5. subList(0, 5) cannot go out of range here, because the button is visible
            // only when there are more than 5 tags.
            requireView().findViewById<ImageView>(R.id.expand_iv).isSelected = !requireView().findViewById<ImageView>(R.id.expand_iv).isSelected
            resourceTypeAdapter.setList(if (!requireView().findViewById<ImageView>(R.id.expand_iv).isSelected) resourceTags.subList(0, 5) else resourceTags)
        }
    }

    override fun initListeners() {
        super.initListeners()
        // The hot-search list stays empty until the response reaches onSuccess.
        requestHotSearch()
    }
}
