/*
 * Lets the user pick a machine type and model, then a tonnage, and hands the choice back to the
 * host activity as a stock filter. On start it copies the shared StockFilterInstance filter and
 * seeds its selections from tempFilter. It then loads the two machine groups (type 1 and type 2)
 * together and merges them into a two-level tree for a linkage picker. Tonnage is chosen in
 * QuotationFilterActivity, whose result comes back through a callback. Query writes the selections
 * into StockFilterInstance.tempFilter and finishes with reset=false; clear finishes with
 * reset=true without touching the filter.
 */
package com.lk.produce.function.video_case

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.example.mvpcore.BaseMvpFragment
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.bean.CommonLinkData
import com.lk.produce.function.quotation.QuotationFilterActivity
import com.lk.produce.function.quotation.entity.FilterDTO
import com.lk.produce.function.quotation.entity.FilterParam
import com.lk.produce.function.quotation.entity.ProductStockParam
import com.lk.produce.function.quotation.entity.StockFilterInstance
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import app.common2.DensityUtils
import app.common2.JsonUtils
import app.common2.AppFacade
import app.common2.setSafeClickListener
import kotlinx.android.synthetic.main.activity_case_filter.*
import com.github.gzuliyujiang.wheelpicker.contract.OnLinkagePickedListener
import io.reactivex.Observable
import app.picker.LinkagePickerHelper
import quotation.dialog.LinkageDataProvider
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class CaseFilterFragment : BaseMvpFragment<BasePresenter>() {

    /**
     * This is passed to QuotationFilterActivity.start, and nothing in this class reassigns it.
     */
    private var mode = 1
    private val hotItems = mutableListOf<FilterDTO>()//热式压铸机机型
    private val coldItems = mutableListOf<FilterDTO>()//冷式压铸机机型
    private var selectedMachine: FilterDTO? = null//选中的机型
    private var selectedType: CommonLinkData.LinkDataItem? = null//选中的热冷机

    /**
     * Each flag is set only when its query reports "pick-list-success". Both must be true before
     * the picker tree is built.
     */
    private var hotLoaded = false
    /**
     * This stays null until both groups have loaded. Once it is set, machine clicks open the
     * picker directly instead of reloading.
     */
    private var mCommonLinkData: CommonLinkData? = null

    private var selectedTone: FilterDTO? = null//选中的吨位
    private var coldLoaded = false

    override fun createContentView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.activity_case_filter, null)
    }

    private fun onMachineClick() {
        if (null != mCommonLinkData) {
            showPicker()
        } else {
            loadData(Runnable { showPicker() })
        }
    }

    private fun onToneClick() {
        // A machine restored in initView may carry a null id, so a restored but unconfirmed
        // machine still blocks tonnage selection.
        if (null == selectedMachine?.id || null == selectedType?.id) {
            AppFacade.showCenteredMessage(null, "请先选择机型")
        } else {
            QuotationFilterActivity.start(
                activity,
                2,
                mode,
                selectedType!!.id,
                if (selectedTone == null) null else JsonUtils.toJson(mutableListOf(selectedTone)),
                selectedMachine?.id,
                null
            )
            // The chosen tonnage arrives here as a JSON list string and is routed to
            // onToneSelected.
            QuotationFilterActivity.setCallBack { data -> onToneSelected(data) }
        }
    }

    private fun onToneSelected(data: String?) {
        // Only the first element is used. Null, empty or unparsable data yields null, which leaves
        // the current tone unchanged.
        val selection = (JsonUtils.fromJsonList(data, FilterDTO::class.java) ?: arrayListOf()).getOrNull(0)
        // Picking the tonnage that is already selected (same id) skips the update. A tone restored
        // in initView has a null id, so any pick with a non-null id replaces it.
        if (selection != null && selectedTone?.id != selection.id) {
            selectedTone = selection
            tone_view.setTextValue(selectedTone?.tonnage ?: "")
        }
    }

    private fun onClearClick() {
        Intent().also { intent ->
            intent.putExtra("reset", true)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    private fun onQueryClick() {
        //设置筛选项
        StockFilterInstance.tempFilter = ProductStockParam().also { filter ->
            filter.series = selectedMachine?.machineName?.split("-")?.getOrNull(0)
            // A tonnage that is not a plain integer, such as "200T", becomes null.
            filter.tonnage = selectedTone?.tonnage?.toIntOrNull()
            filter.machineId = selectedMachine?.id
            filter.machineName = filter.series
            filter.localMachineType = selectedType?.id
        }
        Intent().also { intent ->
            intent.putExtra("reset", false)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    /**
     * This runs from doFinally, so it also runs after a failed load. If either query did not
     * succeed, no tree is built, onLoaded is not run, and the next machine click loads again.
     */
    private fun onDataLoaded(onLoaded: Runnable?) {
        if (hotLoaded && coldLoaded) {
            buildLinkData()
            onLoaded?.run()
        }
    }

    private fun createLinkItem(typeId: Int?): CommonLinkData.LinkDataItem? {
        return when (typeId) {
            1 -> CommonLinkData.LinkDataItem(1, "热式压铸机")
            2 -> CommonLinkData.LinkDataItem(2, "冷式压铸机")
            else -> null
        }
    }

    /**
     * Type 2 is listed before type 1. The children are copies, so a later reload that clears the
     * item lists does not alter a tree that was already built.
     */
    private fun buildLinkData(): CommonLinkData {
        return CommonLinkData().also { linkData ->
            linkData.items = arrayListOf(
                createLinkItem(2)!!.apply { children = ArrayList(coldItems) },
                createLinkItem(1)!!.apply { children = ArrayList(hotItems) }
            ).toMutableList()
            mCommonLinkData = linkData
        }
    }

    /**
     * Both queries use the same parameters except the last argument, which selects group 1 or
     * group 2.
     */
    fun loadData(onLoaded: Runnable? = null) {
        val presenter = QuotationPresenter()
        val hot = presenter.observeMachineGroups(
            FilterParam(
                1,
                null,
                null,
                null,
                1
            )
        )
        val cold = presenter.observeMachineGroups(
            FilterParam(
                1,
                null,
                null,
                null,
                2
            )
        )
        // zip both queries, run them on the io scheduler and deliver the result on the main thread
        Observable.zip(hot, cold) { hotResult, coldResult ->
            if (hotResult.action == "pick-list-success") {
                hotLoaded = true
                hotItems.clear()
                // If data is not a MutableList, the list is refilled as empty, but the loaded flag
                // is still set.
                hotItems.addAll(hotResult.data as? MutableList<FilterDTO> ?: arrayListOf())

            }
            if (coldResult.action == "pick-list-success") {
                coldLoaded = true
                coldItems.clear()
                coldItems.addAll(coldResult.data as? MutableList<FilterDTO> ?: arrayListOf())
            }


        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { onDataLoaded(onLoaded) }
            .subscribe()
            .also { addDisposable(it) }
    }

    private fun showPicker() {
        val provider =
            LinkageDataProvider(
                if (null != mCommonLinkData) mCommonLinkData!! else CommonLinkData()
            )
        LinkagePickerHelper(
            context as Activity, provider, selectedType, selectedMachine, null,
            object : OnLinkagePickedListener {
                override fun onLinkagePicked(first: Any?, second: Any?, third: Any?) {
                    // Picks whose second level is not a FilterDTO are ignored.
                    val machine = second as? FilterDTO ?: return
                    // Changing the machine clears the tonnage, because tonnages are requested per
                    // machine id. Re-picking the same machine keeps both the type and the tonnage.
                    if (selectedMachine?.id != machine.id) {
                        selectedMachine = machine
                        selectedType = first as? CommonLinkData.LinkDataItem
                        machine_view.setTextValue(
                            "${if (selectedType?.id == 1) "热室" else if (selectedType?.id == 2) "冷室" else ""}-${selectedMachine?.provideText()}"
                        )
                        selectedTone = null
                        tone_view.setTextValue(null)
                    }
                }
            }
        ).let { picker ->
            picker.show()
            // The picker must be shown before wheelLayout is read. The first wheel is fixed at
            // 100dp with weight 0, so the machine wheel takes the remaining width.
            picker.wheelLayout!!.firstWheelView.apply {
                layoutParams =
                    (picker.wheelLayout!!.firstWheelView.layoutParams as LinearLayout.LayoutParams).also { params ->
                        params.width = DensityUtils.dp2px(this@CaseFilterFragment.context, 100f)
                        params.weight = 0f
                    }
            }
        }
    }

    override fun initView(view: View) {
        // The copy must happen before tempFilter is read below, so this screen edits the copy.
        StockFilterInstance.copyFilter()
        //机型
        selectedType = createLinkItem(StockFilterInstance.tempFilter?.localMachineType)
        // selectedMachine is always non-null after this, even when no filter exists; only its
        // fields may be null.
        selectedMachine = FilterDTO().apply {
            id = StockFilterInstance.tempFilter?.machineId
            machineName = StockFilterInstance.tempFilter?.machineName
        }
        if (null != selectedType) machine_view.setTextValue(
            "${if (selectedType?.id == 1) "热室" else if (selectedType?.id == 2) "冷室" else ""}-${selectedMachine?.provideText()}"
        )
        // A null value means the user cleared the field. The dependent tonnage is cleared with it.
        machine_view.setOnSelectListener { data ->
            if (null == data) {
                selectedType = null
                selectedMachine = null
                selectedTone = null
                tone_view.setTextValue(null)
            }
        }
        // With interceptClick set, taps go to the callback below instead of the view's own
        // handling.
        machine_view.interceptClick = true
        machine_view.setOnClickCallBack { onMachineClick() }
        //吨位
        val tone = StockFilterInstance.tempFilter?.tonnage
        if (null != tone) {
            // Only the tonnage text is restored, with no id. onToneClick sends it back as the
            // current selection.
            selectedTone = FilterDTO().apply { tonnage = tone.toString() }
            tone_view.setTextValue("${selectedTone?.tonnage}")
        }
        tone_view.interceptClick = true
        tone_view.setOnClickCallBack { onToneClick() }
        tone_view.setOnSelectListener { data ->
            if (null == data) {
                selectedTone = null
            }
        }
        // The groups are preloaded without a callback, so a later machine click can open the
        // picker at once if both queries succeeded.
        loadData()
        clear_filter_bt.setSafeClickListener { onClearClick() }
        query_filter_bt.setSafeClickListener { onQueryClick() }
    }

}
