/*
 * Shows the files for one product type, split across four file-grade tabs. Filter, tonnage,
 * keyword and pull-to-refresh changes all end in reloadFiles, which builds a QuotationParam from
 * the current state and asks the presenter for files. The reply lands in onSuccess, which regroups
 * every file by grade into filesByGrade, updates each tab's count and shows the list for the
 * selected tab. Tapping a tab only switches which cached group is shown; it sends no request.
 * onSuccess uses the adapter and grade groups that initView creates, so initView must run first.
 */
package com.lk.produce.function.quotation.fragment

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.LoadingDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.function.datasearch.adapter.FileTypeAdapter
import com.lk.produce.function.datasearch.entity.DataSearchEntity.GradeGroupDTO
import com.lk.produce.function.quotation.adapter.FileAdapter
import com.lk.produce.function.quotation.entity.FilterDTO
import com.lk.produce.function.quotation.entity.QuotationFileDTO
import com.lk.produce.function.quotation.entity.QuotationParam
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import com.lk.produce.function.quotation.view.QuotationFilterView
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import mvp.ApiResponse
import files.FileOpener
import java.util.TreeMap

class ProductFileFragment : BaseMvpFragment<QuotationPresenter>() {
    /**
     * The last submitted search keyword; it is null until the user submits one, and it is sent
     * with every later reload.
     */
    private var keyword: String? = null
    private var filterDto: FilterDTO? = null
    /**
     * The tonnage filter; only its tonnage value goes into the request.
     */
    private var tonnageFilter: FilterDTO? = null
    /**
     * The id from the first element of the chosen filter pair; it is passed to the filter view at
     * setup and to every reload.
     */
    private var filterId: Int? = null
    private lateinit var fileAdapter: FileAdapter
    private lateinit var fileTypeAdapter: FileTypeAdapter
    /**
     * The index into gradeTabs (and into gradeGroups, built in the same order) of the tab whose
     * files are shown; it starts at the first tab.
     */
    private var selectedGrade = 0;
    /**
     * The product type from the fragment arguments, default 1; it is set in createPresenter and
     * reused by the filter view and every QuotationParam.
     */
    private var type = 1
    /**
     * Files from the latest response, keyed by fileGrade; the TreeMap keeps the keys in ascending
     * order, and the map is rebuilt on each successful load.
     */
    private val filesByGrade = TreeMap<Int, MutableList<QuotationFileDTO>>()
    /**
     * One tab model per gradeTabs entry, in the same order, holding the selection state and the
     * file count shown on the tab.
     */
    private val gradeGroups = ArrayList<GradeGroupDTO>()

    /**
     * 资料类型
     */
    private val gradeTabs: Array<Pair<Int, String>> = arrayOf(
        Pair(25, "画册Catalog（压铸）"),
        Pair(27, "標準配置及技術參數（压铸）"),
        Pair(26, "示例产品圖紙（压铸）"),
        Pair(28, "示例产品說明書（压铸）")
    )

    override fun createPresenter(): QuotationPresenter {
        // Read here because the presenter needs the type; a missing arguments bundle or a missing
        // key gives 1.
        type = arguments?.getInt("type", 1) ?: 1
        return QuotationPresenter(type)
    }

    override fun initView(view: View) {
        loadingDialog = LoadingDialog(activity)
        val filterView = requireView().findViewById<QuotationFilterView>(R.id.filter_view)
        filterView.setFilterType(type, filterId)
        filterView.setCallbacks(object : KeyWordSearchView.KeywordListener {
            override fun onKeywordSubmitted(keyword: String) {
                this@ProductFileFragment.keyword = keyword
                reloadFiles()
            }
        },
            { onFilterSelected(it) },
            { it?.let { t -> onTonnageSelected(t) } })
        fileAdapter = FileAdapter().apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val item = adapter.getItemOrNull(position) as? QuotationFileDTO ?: return
                    // The stored fileUrl is a path, which is appended to a fixed host prefix
                    // before the file is opened.
                    val url = "https://oss.example${item.fileUrl}"
                    FileOpener.open(activity,url,false,item.fileName)
                }
            })
        }
        val lineDivideWidth = resources.getDimensionPixelSize(R.dimen.divide_line_width)
        val swipeRefreshRecyclerView =
            requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
        swipeRefreshRecyclerView.setupAdapter(
            fileAdapter,
            LinearItemDecoration(0, lineDivideWidth, 0, 0, true)
        ) {
            // Pulling to refresh repeats the request with the current filters and keyword.
            reloadFiles()
        }

        for ((index, tab) in gradeTabs.withIndex()) {
            val gradeGroupDTO = GradeGroupDTO()
            gradeGroupDTO.gradeId  =  tab.first
            gradeGroupDTO.gradeName = tab.second
            // Only the first tab starts selected, which matches the initial selectedGrade of 0.
            gradeGroupDTO.isSelect = index== 0
            gradeGroups.add(gradeGroupDTO)
        }
        fileTypeAdapter = FileTypeAdapter().apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val item = adapter.getItemOrNull(position) as? GradeGroupDTO ?: return
                    // 重置其他分级item的选中状态
                    for ((index, grade) in this@apply.data.withIndex()) {
                        // Other tabs are cleared before the early return, so at most one tab stays
                        // selected.
                        if (grade.gradeId != item.gradeId && grade.isSelect) {
                            grade.isSelect = false
                            adapter.notifyItemChanged(index)
                        }
                    }
                    // Tapping the tab that is already selected does nothing further and keeps the
                    // current list.
                    if (item.isSelect) return
                    item.isSelect = !item.isSelect
                    this@apply.notifyItemChanged(position)
                    // position equals the gradeTabs index because the adapter was filled from
                    // gradeGroups in gradeTabs order; onSuccess relies on this.
                    selectedGrade = position
                    val swipeRefreshRecyclerView =
                        requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
                    // Shows the cached files for this grade, or an empty list if the last response
                    // had none, without a new request.
                    swipeRefreshRecyclerView.setNewDataSimple(filesByGrade.getOrDefault(item.gradeId, ArrayList()))
                }

            })
        }

        val fileTypeRecyclerView = requireView().findViewById<RecyclerView>(R.id.filetype_rv)
        fileTypeRecyclerView.adapter = fileTypeAdapter
        // With no item animator, the notifyItemChanged calls for selection and count updates
        // redraw the tabs without a change animation.
        fileTypeRecyclerView.itemAnimator = null
        fileTypeRecyclerView.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL,false)
        fileTypeRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                position: Int,
                parent: RecyclerView
            ) {
                super.getItemOffsets(outRect, position, parent)
                // Every tab after the first gets a left gap of one divider width, so gaps appear
                // only between tabs.
                if (position > 0) {
                    val divideSize = activity.resources.getDimensionPixelSize(R.dimen.divide_line_width)
                    outRect.left = divideSize
                }
            }
        })
        fileTypeAdapter.setList(gradeGroups)
    }

    override fun initListeners() {
        super.initListeners()
        // Starts the first load as soon as the listeners are set up.
        reloadFiles()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.product_file_fragment, null)
    }

    private fun onFilterSelected(pair: Pair<*, *>) {
        // pair.second is taken as the FilterDTO and pair.first as the filter id; either may be
        // null.
        this.filterDto = (pair.second as FilterDTO?)
        this.filterId = (pair.first as Int?)
        // 重新选择物料时需将排量过滤条件清除
        this.tonnageFilter = null
        reloadFiles()
    }

    private fun onTonnageSelected(tonnage: FilterDTO) {
        this.tonnageFilter = tonnage
        reloadFiles()
    }

    private fun reloadFiles() {
        // For example, machineName "DM-280" sends "DM"; a name without a hyphen is sent whole, and
        // a null filter or null name sends null.
        val machineName = filterDto?.machineName?.split("-")?.getOrNull(0)
        val tonnage = tonnageFilter?.tonnage
        val param = QuotationParam(
            machineName,
            tonnage,
            keyword,
            filterId,
            type
        )
        // The reply is handled in onSuccess only when its action is machine_file-success.
        presenter.loadTonnageFiles(param)
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        // Results that are not an ApiResponse are ignored once the base class has handled them.
        val response = result as? ApiResponse<*> ?: return
        if (response.action == "machine_file-success") {

            // The data is taken to be a list of QuotationFileDTO.
            val data = response.data as MutableList<QuotationFileDTO>
            // Cleared first, so files from an earlier filter or keyword do not linger in any tab.
            filesByGrade.clear()
            // The tab row is shown once any file response arrives, even an empty one.
            requireView().findViewById<LinearLayout>(R.id.filetype_ll).visibility = View.VISIBLE
            // Groups the files by fileGrade; for example, grades 25, 26, 25 give lists of sizes 2
            // and 1. Grades outside gradeTabs stay in the map, but no tab displays them.
            for(quotationFileDTO in data){
                if(!filesByGrade.containsKey(quotationFileDTO.fileGrade)){
                    filesByGrade[quotationFileDTO.fileGrade] = ArrayList()
                }
                filesByGrade[quotationFileDTO.fileGrade]?.add(quotationFileDTO)
            }
            gradeGroups.withIndex().forEach {
                // A grade with no files in this response shows 0 instead of keeping its old count.
                it.value.num =  if(filesByGrade.containsKey(it.value.gradeId)) filesByGrade[it.value.gradeId]!!.size else 0
            }
            fileTypeAdapter.notifyItemRangeChanged(0, gradeGroups.size)
            val swipeRefreshRecyclerView = requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
            // Keeps the user's current tab across reloads, looking up its files by that tab's
            // grade id.
            swipeRefreshRecyclerView.setNewDataSimple(filesByGrade.getOrDefault(gradeTabs[selectedGrade].first, ArrayList()))


        }
    }
}
