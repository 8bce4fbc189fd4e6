/*
 * Shows a tree of categories, lets the user pick from it, and returns the picks as JSON to the
 * caller. The start helper passes earlier picks in as JSON, and initViews parses them into
 * selectedItems. initData, and each pull to refresh, run refreshTask, which asks the presenter for
 * categories. onSuccess marks matching categories as selected, builds tree nodes into treeNodes
 * and shows a copy. Row clicks change nodes and show a fresh copy of treeNodes; confirming
 * collects selected CategoryDTO entries from treeNodes and finishes with RESULT_OK.
 */
package com.lk.produce.function.searchnew

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import app.common2.AppFacade
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.ViewBindings
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.searchnew.adapter.CategoryAdapter
import com.lk.produce.function.searchnew.entity.CategoryDTO
import com.lk.produce.function.searchnew.presenter.DataSearchPresenter
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import tree.MultiItem
import tree.MultiItemUtils

/**
 * 分类选择页面
 */
class CategoryPickActivity : BaseMvpActivity<DataSearchPresenter?>() {
    lateinit var adapter: CategoryAdapter

    /**
     * Set to 1 by loadPage; onSuccess clears treeNodes only while this is 1, so a later page would
     * append.
     */
    private var page = 1
    private var pageSize = 2000
    /**
     * Earlier picks from the "select" extra, used only to mark loaded categories with the same id
     * as selected.
     */
    val selectedItems: MutableList<CategoryDTO> = ArrayList<CategoryDTO>()

    /**
     * Top-level nodes from the last successful load; confirmSelection reads them, and click
     * handlers rebuild the list from copies of them.
     */
    private val treeNodes: MutableList<MultiItem?> = ArrayList<MultiItem?>()

    override fun getLayoutId(): Int {
        return R.layout.activity_pick_category
    }

    override fun initViews() {
        var commonTitle = findViewById<CommonTitleView>(R.id.common_title)
        commonTitle.setTitle("分类选择")

        loadingDialog = LoadingDialog(this)

        // When parsing yields null, the selection starts empty.
        val select = JsonUtils.fromJsonList(
            getIntent().getStringExtra("select"),
            CategoryDTO::class.java
        )
        if (select != null) {
            selectedItems.addAll(select)
        }

        findViewById<KeyWordSearchView>(R.id.search_view).setListener(KeywordListener())

        val sure_btn_rl = findViewById<RelativeLayout>(R.id.sure_btn_rl)
        // isSureButtonHidden always returns false, so the confirm button is always shown.
        sure_btn_rl.visibility = if (isSureButtonHidden) View.GONE else View.VISIBLE
        ViewBindings.setSafeClickListener(sure_btn_rl) { view: View? ->
            this.onSureClick(view)
        }

        adapter = CategoryAdapter()
        // Listeners are attached only when the adapter has none, so a second initViews call does
        // not stack handlers.
        if (adapter.getOnItemClickListener() == null) {
            adapter.setOnItemClickListener { baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                this.onNodeCheckClick(
                    baseAdapter,
                    view,
                    position
                )
            }
            adapter.setOnItemChildClickListener { baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                this.onItemClick(
                    baseAdapter,
                    view,
                    position
                )
            }
        }

        val space = resources.getDimensionPixelSize(R.dimen.px_pad_10)

        val refreshLay = findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
        refreshLay.setupAdapter(
            adapter,
            LinearItemDecoration(0, space, 0, 0, true)
        ) {
            // Removing the pending task before posting keeps at most one reload queued, however
            // often the refresh gesture fires.
            mainHandler.removeCallbacks(refreshTask)
            mainHandler.post(refreshTask)
        }

        // 设置状态栏颜色
        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        // The first load runs directly rather than being posted, so the request starts while the
        // loading dialog is up.
        refreshTask.run()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Although declared below initViews, this property is set when the object is constructed, so
     * it exists before initViews posts it.
     */
    private val refreshTask: Runnable = Runnable { this.loadFirstPage() }

    private fun confirmSelection() {
        val result: MutableList<CategoryDTO> = ArrayList<CategoryDTO>()

        // 遍历收集选中的节点
        for (node in treeNodes) {
            // Only the top-level entries are walked; a group is included if its own CategoryDTO
            // has isSelect set.
            var data = node!!.data
            if (data is CategoryDTO && data.isSelect) {
                result.add(data)
            }
        }

        // An empty result keeps the screen open and shows the "choose at least one" message.
        if (result.size > 0) {
            val intent = Intent()
            intent.putExtra("result", JsonUtils.toJson(result))
            setResult(RESULT_OK, intent)
            finish()
        } else {
            AppFacade.showCenteredMessage(this, "至少选择一项")
        }
    }

    private val isSureButtonHidden: Boolean
        get() = false

    private fun onSureClick(view: View?) {
        confirmSelection()
    }

    private fun onNodeCheckClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val data = baseAdapter.getItemOrNull(position)

        val nodeTmp = if (data is MultiItem) data else null

        if (nodeTmp == null) {
            return
        }

        // Clicks on leaf rows are ignored; a group row flips its checked flag, and the list is
        // reset from a new copy of treeNodes.
        if (!nodeTmp.isLeaf()) {
            nodeTmp.setChecked(!nodeTmp.isChecked())
            val list = MultiItemUtils.copyOf(treeNodes)

            // The unchecked cast to MutableList<Nothing> lets the list be passed through the
            // adapter's star-projected type.
            baseAdapter.setList(list as MutableList<Nothing>)
        }
    }

    private fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val data = baseAdapter.getItemOrNull(position)

        val nodeTmp = if (data is MultiItem) data else null

        if (nodeTmp == null) {
            return
        }

        // For example, if the group's CategoryDTO has isSelect false, every leaf under the
        // matching node in the copy gets isSelect false, while the group itself is marked checked.
        if (!nodeTmp.isLeaf()) {
            // 分组：将其下所有叶子节点设为该分组原先的选中状态
            var preChecked: Boolean =  false
            var data = nodeTmp.data
            if (data is CategoryDTO) {
                preChecked = data.isSelect == true
            }

            nodeTmp.setChecked(true)

            val list = MultiItemUtils.copyOf(treeNodes)
            // If no node in the copy has the clicked node's id, the handler returns without
            // updating the list.
            var target: MultiItem = findNode(nodeTmp.id(), list) ?: return

            applySelection(target, preChecked)

            baseAdapter.setList(list as MutableList<Nothing>)
        }
    }


    /**
     * Depth-first and pre-order: a node is tested before its children, and the first match wins if
     * ids repeat.
     */
    fun findNode(id: Int, nodes: MutableList<MultiItem?>): MultiItem? {
        for (node in nodes) {
            if (node!!.id() == id) {
                return node
            }
            if (node.children() != null && node.children().size > 0) {
                val found: MultiItem? = findNode(id, node.children())
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }

    fun loadPage(page: Int) {
        this.page = page
        presenter!!.loadCategories()
    }

    fun loadFirstPage() {
        loadPage(1)
    }

    /**
     * 递归应用选择状态
     */
    fun applySelection(node: MultiItem, isSelected: Boolean  ) {
        // Only leaves are written; a group's own CategoryDTO keeps its isSelect value, and data
        // that is not a CategoryDTO is skipped.
        val isLeaf = node.isLeaf() == true

        if (isLeaf) {
            val data = node.data
            (data as? CategoryDTO)?.isSelect = isSelected
        } else {
            node.children()?.forEach { child ->
                applySelection(child, isSelected)
            }
        }
    }

    /**
     * 更新父节点状态
     */
    private fun updateSelectionState(nodeTmp: MultiItem) {
        // Checked state spreads upward one level per recursion. For root A with child B holding
        // selected leaf C, visiting C checks B; back in A's loop, B is now checked, so A is
        // checked too.
        val isLeaf = nodeTmp.isLeaf() == true

        if (isLeaf) {
            val data: Any? = nodeTmp.data
            if (data is CategoryDTO && data.isSelect == true) {
                val parentNode = nodeTmp.getParent()
                if (parentNode != null) {
                    parentNode.setChecked(true)
                }
            }
        } else {
            for (child in nodeTmp.children()) {
                updateSelectionState(child)
                if (child.isChecked() && child.getParent() != null) {
                    child.getParent()!!.setChecked(true)
                }
            }
        }
    }

    /**
     * Submitting a keyword does nothing, and changes fall through to the interface's default, so
     * the search box does not filter the list.
     */
    class KeywordListener : KeyWordSearchView.KeywordListener {
        override fun onKeywordSubmitted(keyword: String) {
        }

        override fun onKeywordChanged(keyword: String) {
            super.onKeywordChanged(keyword)
        }
    }

    override fun createPresenter(): DataSearchPresenter? {
        return DataSearchPresenter()
    }


    override fun onSuccess(data: Any?) {
        super.onSuccess(data)

        if (data is ApiResponse<*>) {
            // Only the "pick-list-success" status is handled; other statuses leave the list
            // unchanged.
            when (val status: String? = data.status) {
                "pick-list-success" -> {
                    if (page == 1) {
                        treeNodes.clear()
                    }
                    val categories: MutableList<CategoryDTO> = data.data as MutableList<CategoryDTO>

                    // 回显选中状态
                    for (category: CategoryDTO? in categories) {
                        // Each category is compared by id against every earlier pick, so the cost
                        // grows with both list sizes.
                        val selectedItem = selectedItems.filterIndexed { _, selected ->
                            selected.id == category!!.id
                        }

                        if (selectedItem.isNotEmpty()) {
                            category!!.isSelect = true
                        }
                    }

                    // 转换为多级树形结构
                    val nodes = MultiItemUtils.toNodes(categories, 0)

                    treeNodes.addAll(nodes)

                    // 分组节点处理
                    for (node in nodes) {
                        // Groups whose own CategoryDTO came back selected start checked, before
                        // updateSelectionState adds groups that have selected descendants.
                        if (node!!.isLeaf() == false) {
                            val rawData: Any? = node.data
                            val nodeData = if (rawData is CategoryDTO) rawData else null
                            if (nodeData?.isSelect == true) {
                                node.setChecked(true)
                            }
                        }
                    }

                    // 更新父节点选中状态
                    for (node in nodes) {
                        updateSelectionState(node!!)
                    }

                    // 刷新列表
                    val nodeCopy = MultiItemUtils.copyOf(nodes)
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(nodeCopy as MutableList<Nothing>)
                }

                else -> {}
                }
        }
    }

    override fun onError(data: Any?) {
        super.onError(data)

        // The list is cleared to empty only when nothing is shown yet, so a failed refresh keeps
        // rows that were already loaded.
        if (ViewBindings.isAdapterEmpty(adapter)) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(ArrayList<MultiItem>())
        }
    }

    companion object {
        fun start(
            context: Context, select: String?,
            launcher: ActivityResultLauncher<Intent>
        ) {
            // The "select" key must match what initViews reads; the caller gets the picks back as
            // the "result" JSON extra through the launcher's callback.
            val intent: Intent = Intent(context, CategoryPickActivity::class.java)
                .putExtra("select", select)
            launcher.launch(intent)
        }
    }
}
