/*
 * Shows a searchable multi-select list of labels on top of `BasicPickerActivity`. Labels passed in
 * as JSON in the "data" extra are added to the selection once the views exist. The first load asks
 * the presenter for the labels. Once `datas` holds them, each later load filters that list in
 * memory by keyword instead of asking the server again.
 */
package com.lk.produce.function.searchnew

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.core.BasicPickerActivity
import com.lk.produce.function.searchnew.adapter.TagAdapter
import com.lk.produce.function.searchnew.entity.LabelDTO
import com.lk.produce.function.searchnew.presenter.DataSearchPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.JsonUtils

class TagPickActivity : BasicPickerActivity<DataSearchPresenter, LabelDTO, TagAdapter>() {
    override fun createPresenter(): DataSearchPresenter = DataSearchPresenter()

    override fun createAdapter(): TagAdapter = TagAdapter()

    /**
     * Allows several labels to be selected at once.
     */
    override fun isSingleSelect(): Boolean = false

    override fun isSearchEnabled(): Boolean = true

    override fun initViews() {
        super.initViews()
        val titleView = findViewById<CommonTitleView>(R.id.common_title)
        titleView.setTitle("标签选择")
        val selectedList = selectedItems
        val list = JsonUtils.fromJsonList<LabelDTO>(
            getIntent().getStringExtra("data"),
            LabelDTO::class.java
        )
        // A "data" extra that parses to no list adds nothing, so the picker starts with no prior
        // selection.
        selectedList.addAll(list ?: ArrayList())
    }

    override fun loadPage(pageIndex: Int) {
        super.loadPage(pageIndex)
        // An empty `datas` means nothing has loaded yet, so the labels are requested. The loading
        // dialog is shown only for page 1.
        if (datas.isEmpty()) {
            if (pageIndex == 1) showLoading()
            val params = CommonPageParam()
            params.pageSize = pageSize
            params.pageNum = pageIndex
            getPresenter().loadLabels()
        } else {
            // 数据已加载时按关键字在本地过滤
            val filtered: MutableList<LabelDTO> = ArrayList<LabelDTO>()
            for (labelDTO in datas) {
                // Keeps labels whose `nameZh` contains the keyword as a case-sensitive substring.
                // For example, "红" matches "红色". `searchKeyword` must be non-null here.
                if (labelDTO.nameZh.contains(searchKeyword!!)) {
                    filtered.add(labelDTO)
                }
            }
            val refreshLay = findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
            refreshLay.setNewDataSimple(filtered)
            hideLoading()
            // Turns load-more back on after the list is replaced by the filtered results.
            adapter.loadMoreModule.isEnableLoadMore = true
        }
    }

    companion object{
        /**
         * `data` may be null, which leaves the initial selection empty.
         */
        fun start(context: Context, data: String?, launcher: ActivityResultLauncher<Intent>) {
            val intent = Intent(context, TagPickActivity::class.java)
            intent.putExtra("data", data)
            launcher.launch(intent)
        }
    }
}
