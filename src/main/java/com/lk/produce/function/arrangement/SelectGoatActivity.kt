/*
 * Shows work projects page by page, each holding goats that can be marked selected, and returns
 * the selected goats to the caller. initData and pull-to-refresh call loadPage, which records the
 * page and asks SelectGoatPresenter for it. onSuccess then merges the page into resps, ticks goats
 * whose ids came in the "selectObjIds" extra, and hands resps to the list view. The fields page,
 * total and resps are shared by loadPage, loadMore, onSuccess and onError, so a page number is
 * always set before its request goes out. confirmSelection reads the selected goats out of resps,
 * sets RESULT_OK with their ids, keys, names and a JSON copy, and finishes.
 */
package com.lk.produce.function.arrangement

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher

import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.adapter.SelectProjectAdapter
import com.lk.produce.function.arrangement.entity.SelectGoatResp
import com.lk.produce.function.arrangement.entity.WorkGoatItem
import com.lk.produce.function.arrangement.entity.WorkParams
import com.lk.produce.function.arrangement.entity.WorkProjectItem
import com.lk.produce.function.arrangement.presenter.SelectGoatPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView

import mvp.ApiResponse

import app.common2.AppFacade
import app.common2.JsonUtils
import app.common2.setSafeClickListener

class SelectGoatActivity : BaseMvpActivity<BasePresenter>(){


    override fun getLayoutId(): Int {
       return R.layout.activity_select_goat
    }

    /**
     * Pages are large, so loadMore usually ends after the first page; with total 2500 the pages
     * requested would be 1, 2 and 3.
     */
    private val pageSize = 1000

    private lateinit var selectGoatAdapter: SelectProjectAdapter

    override fun initViews() {
        // The "supportSelectNum" extra is passed straight to the adapter, with -1 when the caller
        // left it out.
        selectGoatAdapter = SelectProjectAdapter(intent.getIntExtra("supportSelectNum", -1)).apply {
            loadMoreModule.setOnLoadMoreListener {
                loadMore()
            }
            // A position outside resps makes getOrNull return null and the click is ignored.
            setOnItemClickListener { adp, _, position ->
                val item = resps.getOrNull(position) ?: return@setOnItemClickListener
                // 只保留当前点击的项目展开
                resps.forEachIndexed { index, it ->
                    if (index != position && it.item.isExpanded) {
                        it.item.isExpanded = false
                        adp.notifyItemChanged(index)
                    }
                }
                item.item.isExpanded = !item.item.isExpanded
                adp.notifyItemChanged(position)
            }
        }

        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_project_lay).apply {
            setupAdapter(
                selectGoatAdapter,
                LinearItemDecoration(
                    0,
                    this@SelectGoatActivity.resources.getDimensionPixelSize(R.dimen.base_space_11),
                    0,
                    0,
                    true
                )
            ) {
                // Pull-to-refresh starts again at page 1, which makes onSuccess clear resps
                // instead of appending to it.
                requestPageFrom(page = 1)
            }
        }
        findViewById<TextView>(R.id.select_goat_btn).setSafeClickListener {
            confirmSelection(it)
        }

        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        // The first load happens here rather than in initViews.
        loadPage(1)

    }



    /**
     * total is the server's item count from the last successful page, and loadMore compares it
     * against pageSize * page.
     */
    private var total = 0
    private val resps = mutableListOf<SelectGoatResp>()
    private var page = 1


    override fun createPresenter(): BasePresenter {
        return SelectGoatPresenter()
    }

    private fun loadPage(page: Int) {
        // page is stored before the request so onSuccess and onError know which page the reply
        // belongs to.
        this@SelectGoatActivity.page = page
        val workParams =
            WorkParams(page, pageSize, intent.getIntExtra("userID", LoginHelper.userId ?: 0))
        (presenter as SelectGoatPresenter).requestInfo(workParams)
    }

    private fun requestPageFrom(page: Int) {
        loadPage(page)
    }

    private fun loadMore() {
        // 已加载全部数据时结束加载更多
        if (pageSize * page >= total) {
            selectGoatAdapter.loadMoreModule.loadMoreEnd()
        } else {
            loadPage(page + 1)
        }
    }


    fun confirmSelection(v: View) {

        val objIds = mutableListOf<String>()
        val objKeys = mutableListOf<String>()
        val objNames = mutableListOf<String>()
        val selectedResps = mutableListOf<SelectGoatResp>()
        // Each project that has at least one selected goat with a non-empty objKey is copied into
        // selectedResps, and projects with none are left out. The copies are made by a JSON round
        // trip, so collapsing them and clearing isSelected leaves the displayed list unchanged.
        this.resps.forEach { resp ->
            var newResp: SelectGoatResp? = null
            resp.objs?.forEach { goat ->
                if (goat.isSelected && !TextUtils.isEmpty(goat.objKey)) {
                    objIds.add(goat.id.toString())
                    objKeys.add(goat.objKey)
                    objNames.add(goat.objDesc)
                    if (newResp == null) {
                        newResp = SelectGoatResp()
                        newResp!!.objs = mutableListOf()
                        newResp!!.item = JsonUtils.fromJson<WorkProjectItem>(
                            JsonUtils.toJson(resp.item),
                            WorkProjectItem::class.java
                        )
                        newResp!!.item.isExpanded = false
                        selectedResps.add(newResp!!)
                    }
                    val goatItem =
                        JsonUtils.fromJson(JsonUtils.toJson(goat), WorkGoatItem::class.java)
                    goatItem.isSelected = false
                    newResp?.objs?.add(goatItem)
                }
            }
        }
        // With nothing selected, the screen shows a message and stays open without setting a
        // result.
        if (objIds.isEmpty()) {
            AppFacade.showCenteredMessage(this@SelectGoatActivity, getString(R.string.string_empty_goat))
            return
        }

        val resultIntent = Intent()
        // The three lists are filled together, so their entries line up by index; goats 5 and 9
        // give "5,9" for objIds.
        resultIntent.putExtra("objIds", objIds.joinToString(","))
        resultIntent.putExtra("objKeys", objKeys.joinToString(","))
        resultIntent.putExtra("objNames", objNames.joinToString(","))
        resultIntent.putExtra("json", JsonUtils.toJson(selectedResps))
        setResult(RESULT_OK, resultIntent)
        finish()
    }


    override fun onError(error: Any?) {
        super.onError(error)
        when (error) {
            is ApiResponse<*> -> {
                when (error.tag) {
                    "project-list-fail" -> {
                        // On a failed load the page goes back by one so the next loadMore asks for
                        // the same page again; page 1 never drops below 1.
                        if (page > 1) page -= 1
                        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_project_lay).refreshEmptyState()
                    }
                }
            }
        }
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        when (result) {
            is ApiResponse<*> -> {
                when (result.tag) {
                    "project-list-success" -> {
                        // Only page 1 replaces the list; later pages are appended.
                        if (page == 1) {
                            resps.clear()
                        }

                        total = result.total
                        // Unchecked cast: the data of a "project-list-success" reply is used as a
                        // list of SelectGoatResp.
                        val data = result.data as MutableList<SelectGoatResp>
                        resps.addAll(data)

                        // Goat ids from the caller are marked on each newly loaded page, so goats the
                        // caller already picked show as ticked. Ids are compared as strings.
                        intent.getStringExtra("selectObjIds").let { selectObjIds ->
                            if (!TextUtils.isEmpty(selectObjIds)) {
                                selectObjIds?.split(",")?.forEach {
                                    for (resp in data) {
                                        for (objsBean in resp.objs) {
                                            if (objsBean.id.toString() == it) {
                                                objsBean.isSelected = true
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_project_lay).apply {
                            setData(resps)
                        }
                    }
                }
            }
        }
    }


    /**
     * Without a launcher the screen is opened with startActivity, so the result set in
     * confirmSelection reaches the caller only when a launcher is given.
     */
    companion object LAUNCHER {
        fun start(context: Context, number: Int, userId: Int?, objIds: String? = null, launcher: ActivityResultLauncher<Intent>? = null) {
            val intent = Intent(context, SelectGoatActivity::class.java)
            intent.putExtra("supportSelectNum", number)
            intent.putExtra("userID", userId)
            intent.putExtra("selectObjIds", objIds)
            if (launcher == null) {
                context.startActivity(intent)
            } else {
                launcher.launch(intent)
            }
        }
    }

}
