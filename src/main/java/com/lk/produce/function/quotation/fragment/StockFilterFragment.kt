/*
 * Builds a stock filter from five inputs: a machine type and machine chosen in a two-level linkage
 * picker, a tonnage chosen in QuotationFilterActivity, and production state and market presence
 * chosen in single-pick views. initView seeds these views from StockFilterInstance and starts
 * loadPickLists, which fetches the hot and cold machine groups in parallel; buildLinkData then
 * turns them into the picker tree cached in linkData. The machine and tonnage choices depend on
 * each other: changing or clearing the machine also drops the tonnage. Query writes a new
 * ProductStockParam into StockFilterInstance.tempFilter and finishes the host activity with
 * reset=false, while clear finishes it with reset=true and does not touch tempFilter.
 */
package com.lk.produce.function.quotation.fragment

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.example.mvpcore.BaseMvpFragment
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import com.lk.produce.bean.CommonLinkData
import com.lk.produce.function.quotation.QuotationFilterActivity
import com.lk.produce.function.quotation.entity.FilterDTO
import com.lk.produce.function.quotation.entity.FilterParam
import com.lk.produce.function.quotation.entity.ProductStockParam
import com.lk.produce.function.quotation.entity.StockFilterInstance
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import com.lk.produce.widget.FilterSinglePickView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_stock_filter.*
import quotation.dialog.LinkageDataProvider
import com.github.gzuliyujiang.wheelpicker.contract.OnLinkagePickedListener
import app.picker.LinkagePickerHelper
import app.common2.AppFacade
import app.common2.DensityUtils
import app.common2.JsonUtils
import app.common2.setSafeClickListener
import mvp.ApiResponse

/**
 * 库存过滤Fragment
 */
class StockFilterFragment : BaseMvpFragment<BasePresenter>() {

    /**
     * Top-level picker choice; id 1 is labelled hot chamber and 2 cold chamber, and any other id
     * gives an empty label.
     */
    private var selectMachineType: CommonLinkData.LinkDataItem? = null
    /**
     * Machine picked at the second picker level; its id must be non-null before a tonnage can be
     * picked.
     */
    private var machineFilter: FilterDTO? = null
    private var toneFilter: FilterDTO? = null
    /**
     * Each flag is set only after its request returns the success status and is never reset; both
     * must be true before the picker tree is built.
     */
    private var hotLoaded = false
    private var coldLoaded = false
    /**
     * Null until both lists have loaded, and a machine click reloads the lists while it stays
     * null.
     */
    private var linkData: CommonLinkData? = null
    /**
     * Read from the "type" argument and passed unchanged to QuotationFilterActivity.start.
     */
    private var filterType: Int = 1
    private val hotFilters = mutableListOf<FilterDTO>()
    private val coldFilters = mutableListOf<FilterDTO>()

    override fun createView(inflater: LayoutInflater): View {
        // The elvis covers a fragment created without an arguments bundle.
        filterType = arguments?.getInt("type",1)?:1
        return inflater.inflate(R.layout.activity_stock_filter, null)
    }

    override fun initView(view: View) {
        // copyFilter runs before any read of tempFilter, so the reads below see its result.
        StockFilterInstance.copyFilter()
        selectMachineType = createLinkDataItem(StockFilterInstance.tempFilter?.localMachineType)
        // machineFilter is non-null after this even without a saved filter, but its id is then
        // null, so the tonnage click still refuses.
        machineFilter = FilterDTO().apply {
            id = StockFilterInstance.tempFilter?.machineId
            machineName = StockFilterInstance.tempFilter?.machineName
        }
        // An unknown type id would give a label starting with "-".
        if (selectMachineType != null) {
            machine_view.apply {
                setTextValue("${when(selectMachineType?.id){
                    1 ->"热室"
                    2 ->"冷室"
                    else -> ""
                }}-${machineFilter?.provideText()}")
            }
        }
        machine_view.apply {
            setOnSelectListener(object : FilterSinglePickView.OnSelectListener {
                override fun onSelect(filter: CommonFilter?) {
                    // A null selection clears the machine, its type and the tonnage together,
                    // because the tonnage list is tied to the machine.
                    if (filter == null) {
                        selectMachineType = null
                        machineFilter = null
                        toneFilter = null
                        tone_view.setTextValue(null)
                    }
                }
            })
            setInterceptClick(true)
            setOnClickCallBack {
                onMachineViewClick(view)
            }
        }
        // The saved tonnage is an Int and is held here as a string; onQueryClick turns it back
        // with toIntOrNull.
        StockFilterInstance.tempFilter?.tonnage?.let {
            toneFilter = FilterDTO().apply {
                tonnage = it.toString()
            }
            tone_view.setTextValue(toneFilter?.tonnage.toString())
        }
        tone_view.apply {
            setInterceptClick(true)
            setOnClickCallBack {
                onToneViewClick(view)
            }
            setOnSelectListener(object : FilterSinglePickView.OnSelectListener {
                override fun onSelect(filter: CommonFilter?) {
                    if (filter == null) {
                        toneFilter = null
                    }
                }
            })
        }
        product_status_view.apply {
            val dataList = mutableListOf<CommonFilter>()
            listOf("整改", "待定","装配","加工","计划","完成","待装","试机").forEach {
                // An option starts selected only when its text equals the saved produceState, so a
                // null state selects none.
                dataList.add(CommonFilter(it, it==StockFilterInstance.filter?.produceState))
            }
            setData(dataList)
        }

        market_status_view.apply {
            val dataList = mutableListOf<CommonFilter>()
            // Only the first option ("有") can start out selected
            var selectItem = true
            listOf("有", "无").forEach {
                dataList.add(CommonFilter(it, if (selectItem) StockFilterInstance.filter?.hasMarket==1 else false))
                selectItem = false
            }
            setData(dataList)
        }
        // Preloads the lists without a follow-up action, so a later machine click can open the
        // picker at once.
        loadPickLists()
        clear_filter_bt.apply {
            setSafeClickListener {
                val intent = Intent()
                intent.putExtra("reset", true)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
        query_filter_bt.apply {
            setSafeClickListener {
                onQueryClick(view)
            }
        }
    }

    private fun onQueryClick(view: View) {
        StockFilterInstance.tempFilter = ProductStockParam().apply {
            series = machineFilter?.machineName
            // An empty or non-numeric tonnage string becomes null.
            tonnage = toneFilter?.tonnage?.toIntOrNull()
            machineId = machineFilter?.id
            // This is the series just assigned, so machineName and series both carry
            // machineFilter.machineName.
            machineName = series
            val marketStatus = market_status_view.selectData
            // Only "有" maps to 1; choosing "无" and choosing nothing both give null.
            hasMarket = if (marketStatus?.provideText() == "有") 1 else null
            val produce = product_status_view.selectData
            produceState = produce?.provideText()
            localMachineType = selectMachineType?.id
        }
        val intent = Intent()
        intent.putExtra("reset", false)
        activity.setResult(Activity.RESULT_OK,intent)
        activity.finish()
    }

    private fun onMachineViewClick(view: View) {
        if (linkData != null) {
            showLinkagePicker()
        } else {
            loadPickLists(Runnable {
                showLinkagePicker()
            })
        }
    }

    private fun onToneViewClick(view: View) {
        val machineDTO = machineFilter
        val machineTypeData = selectMachineType
        // The tonnage list is requested per machine type and machine id, so both ids are required.
        if (machineDTO?.id == null || machineTypeData?.id == null) {
            AppFacade.showCenteredMessage(null, "请先选择机型")
            return
        }
        // The current tonnage goes as a one-element JSON list, or as null when none is chosen.
        val jsonList = toneFilter?.let { JsonUtils.toJson(mutableListOf(it)) }
        QuotationFilterActivity
            .start(activity, 2,filterType, machineTypeData!!.id.toInt(), jsonList, machineDTO?.id, null)
        // The callback is set on the activity class right after the start call and receives the
        // chosen list as JSON.
        QuotationFilterActivity.setCallBack { selectedJson ->
            applyToneResult(selectedJson)
        }
    }

    private fun applyToneResult(selectedJson: String?) {
        val selectedFilters = JsonUtils.fromJsonList(selectedJson, FilterDTO::class.java)
            ?: mutableListOf<FilterDTO>()
        val selectedFilter = selectedFilters.getOrNull(0)
        // An empty or unparseable result keeps the current tonnage, and so do equal ids, including
        // both ids being null.
        if (selectedFilter == null || toneFilter?.id == selectedFilter.id) {
            return
        }
        toneFilter = selectedFilter
        tone_view.setTextValue(toneFilter?.tonnage ?: "")
    }

    fun loadPickLists(runnable: Runnable? = null) {
        val presenter = QuotationPresenter()
        // zip emits once both requests have emitted; the last FilterParam argument is 1 for the
        // hot list and 2 for the cold list.
        val disposable = Observable.zip(presenter.observeMachineGroups(FilterParam(1, null, null, null, 1)),
                                        presenter.observeMachineGroups(FilterParam(1, null, null, null, 2))
        ) { hotResult: ApiResponse<*>, coldResult: ApiResponse<*> ->
            if (hotResult.status == "pick-list-success") {
                hotLoaded = true
                hotFilters.clear()
                // Data that is not a list is replaced by an empty one.
                hotFilters.addAll(hotResult.data as? MutableList<FilterDTO> ?: mutableListOf())
            }
            if (coldResult.status == "pick-list-success") {
                coldLoaded = true
                coldFilters.clear()
                coldFilters.addAll(coldResult.data as? MutableList<FilterDTO> ?: mutableListOf())
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // This runs on the main thread after zip completes. If either status was not the
                // success value, no tree is built and the runnable is skipped, so the next machine
                // click retries the load.
                if (hotLoaded && coldLoaded) {
                    buildLinkData()
                    runnable?.run()
                }
            }
            .subscribe()
        addDisposable(disposable)
    }

    fun createLinkDataItem(typeId: Int?): CommonLinkData.LinkDataItem? {
        return when (typeId) {
            1 -> CommonLinkData.LinkDataItem(1, "热式压铸机")
            2 -> CommonLinkData.LinkDataItem(2, "冷式压铸机")
            else -> null
        }
    }

    fun buildLinkData(): CommonLinkData {
        // createLinkDataItem returns non-null for 1 and 2. Cold is listed before hot in the tree.
        val coldMachineCategory = createLinkDataItem(2)!!.apply {
            // ArrayList copies the list, so a later clear() of coldFilters or hotFilters leaves
            // this tree unchanged.
            children = ArrayList(coldFilters)
        }
        val hotMachineCategory = createLinkDataItem(1)!!.apply {
            children = ArrayList(hotFilters)
        }
        val commonLinkData = CommonLinkData()
        commonLinkData.items=mutableListOf(coldMachineCategory, hotMachineCategory)
        linkData=commonLinkData
        return commonLinkData
    }

    fun showLinkagePicker() {
        // If the lists have not loaded yet, the picker opens on an empty tree.
        val data = linkData ?: CommonLinkData()
        val helper = LinkagePickerHelper(
            getContext() as Activity,
            LinkageDataProvider(data),
            selectMachineType,
            machineFilter,
            null as CommonLinkData.LinkDataItem?,
            object : OnLinkagePickedListener {
                override fun onLinkagePicked(
                    first: Any?,
                    second: Any?,
                    third: Any?
                ) {
                    // Only a second-level FilterDTO pick is accepted; re-picking the same machine
                    // id returns early and keeps the tonnage.
                    val selectedFilter = second as? FilterDTO ?: return
                    if (machineFilter?.id == selectedFilter.id) {
                        return
                    }
                    machineFilter = selectedFilter
                    // The type is taken from the first level of the same pick, so the type and
                    // machine stay consistent.
                    selectMachineType = first as? CommonLinkData.LinkDataItem
                    val typeName = when (selectMachineType?.id) {
                        1 -> "热室"
                        2 -> "冷室"
                        else -> ""
                    }
                    machine_view.apply {
                        setTextValue("${typeName}-${machineFilter?.provideText()}")
                    }
                    // A different machine makes the earlier tonnage invalid, so it is cleared
                    // here.
                    toneFilter = null
                    tone_view.setTextValue(null)
                }
            }
        )
        helper.show()
        // Once shown, the first wheel is fixed at 100dp with weight 0, so it no longer takes a
        // weighted share of the row width.
        helper.wheelLayout!!.firstWheelView.apply {
            val params = helper.wheelLayout!!.firstWheelView.layoutParams as LinearLayout.LayoutParams
            params.width = DensityUtils.dp2px(requireContext(), 100.0f)
            params.weight = 0.0f
            layoutParams = params
        }
    }
}
