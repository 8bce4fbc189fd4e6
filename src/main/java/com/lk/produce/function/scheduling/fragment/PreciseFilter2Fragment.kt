/*
 * Presents a filter form for scheduling records, made of option pickers, two text inputs and five
 * start/end date ranges, and turns it into a PreciseFilterParam2. initView restores filterData
 * from the "data" argument, fills the views from it and builds the dateRanges list shown by
 * PreciseTimeAdapter. The three remote-backed pickers write their choices straight into
 * filterData, while buildFilterParam reads the other text fields and the date ranges only when
 * called. Option lists for those pickers are fetched through the presenter on first use and cached
 * in fields. initView must run before resetFilter or buildFilterParam, since both use lateinit
 * fields it sets.
 */
package com.lk.produce.function.scheduling.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.bindDeleteIcon
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.setSafeClickListener
import app.picker.OptionPickerDialog
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.camera.entity.CameraModuleParam
import com.lk.produce.function.camera.entity.CameraModuleResp
import com.lk.produce.function.scheduling.adapter.PreciseTimeAdapter
import com.lk.produce.function.scheduling.entity.PreciseFilterParam2
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import com.lk.produce.function.scheduling.presenter.SchedulingFilterPresenter
import filter.FilterPage

class PreciseFilter2Fragment: BaseMvpFragment<SchedulingFilterPresenter>(), View.OnClickListener, FilterPage {
    companion object {
        /**
         * Copies the intent's "data" parcelable extra into the arguments under the same key, which
         * initView reads back; if the extra is absent the stored value is null and initView falls
         * back to a new PreciseFilterParam2.
         */
        fun newInstance(intent: Intent): Fragment =
            PreciseFilter2Fragment().apply {
                this.arguments = Bundle().apply {
                    putParcelable("data", intent.getParcelableExtra("data"))
                }
            }
    }

    override fun createPresenter(): SchedulingFilterPresenter {
        return SchedulingFilterPresenter()
    }

    /**
     * Holds the picker selections between clicks; resetFilter replaces the instance, so callbacks
     * read the field at call time rather than keeping an older object.
     */
    private lateinit var filterData: PreciseFilterParam2
    private lateinit var timeAdapter: PreciseTimeAdapter
    /**
     * One entry per dateTitles entry in the same order; buildFilterParam maps positions 0 to 4
     * onto the date field pairs, so reordering dateTitles changes which dates land in which
     * fields.
     */
    private val dateRanges = mutableListOf<ScheduleFilterResp.KeyWordsesDTO>()
    /**
     * Passed unchanged to the PreciseTimeAdapter constructor in initView.
     */
    private var showTime = true
    /**
     * Read once when the fragment is constructed; a missing permission object yields an empty
     * list, which keeps the finish status row hidden in initView.
     */
    private val permissions=LoginHelper.getPermission()?.permitList?: mutableListOf()

    /**
     * Clears the displayed values in place; picker selections go away because filterData is
     * replaced at the end.
     */
    override fun resetFilter() {
        //tv
        requireView().findViewById<TextView>(R.id.machine_type_tv).text = null
        requireView().findViewById<TextView>(R.id.product_state_tv).text = null
        requireView().findViewById<TextView>(R.id.address_tv).text = null
        requireView().findViewById<TextView>(R.id.market_state_tv).text = null
        requireView().findViewById<TextView>(R.id.finish_status_tv).text = null
        //edt
        requireView().findViewById<EditText>(R.id.machine_id_edt).text = null
        requireView().findViewById<EditText>(R.id.salesperson_code_edt).text = null
        //date
        for (date in dateRanges) {
            date.localStartTime = null
            date.localEndTime = null
        }
        timeAdapter.setList(dateRanges)
        //reset mode
        filterData = PreciseFilterParam2()
    }

    override fun buildFilterParam(): PreciseFilterParam2? {
        // Rejects a range with exactly one end set. Example: start set and end empty makes "not
        // both empty" true and "one empty" true, so a message asks for that title's end time and
        // null is returned; both set or both empty passes.
        for ((index, date) in dateRanges.withIndex()){
            val dateRange = dateRanges.getOrNull(index)
            val startTime = dateRange?.localStartTime
            val endTime = dateRange?.localEndTime
            if ((TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)).not()
                        && (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))) {
                AppFacade.showCenteredMessage(null, "请选择" + dateTitles[index] +'的'+ if (TextUtils.isEmpty(startTime).not()) "结束时间" else "开始时间")
                return null
            }
        }
        // The numeric value comes from the selected option's remark; no selection or a non-numeric
        // remark gives null.
        filterData.machineNum = filterData.selectMc?.remark?.toIntOrNull()
        // Empty text is stored as null rather than as an empty string.
        filterData.produceState = if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.product_state_tv).text.toString())) null else requireView().findViewById<TextView>(R.id.product_state_tv).text.toString()
        filterData.assemblyNum = filterData.selectAddress?.remark?.toIntOrNull()
        filterData.marketType = filterData.selectMarketState?.remark?.toIntOrNull()
        filterData.finishStr = if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.finish_status_tv).text.toString())) null else requireView().findViewById<TextView>(R.id.finish_status_tv).text.toString()
        // Set to "1" only when the text equals the second finishStates entry; any other text,
        // including empty, gives "0".
        filterData.finish = if (requireView().findViewById<TextView>(R.id.finish_status_tv).text.toString() == finishStates[1]) "1" else "0"
        filterData.coding = if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.machine_id_edt).text.toString())) null else requireView().findViewById<EditText>(R.id.machine_id_edt).text.toString()
        filterData.salesPersonCode = if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.salesperson_code_edt).text.toString())) null else requireView().findViewById<EditText>(R.id.salesperson_code_edt).text.toString()
        //date 计划完成日期/最终完成日期/下单日期/客户要求出机日期/实际出机日期
        filterData.planDateStart = dateRanges.getOrNull(0)?.localStartTime
        filterData.planDateEnd = dateRanges.getOrNull(0)?.localEndTime
        filterData.achieveDateStart = dateRanges.getOrNull(1)?.localStartTime
        filterData.achieveDateEnd = dateRanges.getOrNull(1)?.localEndTime
        filterData.subscribeDateStart = dateRanges.getOrNull(2)?.localStartTime
        filterData.subscribeDateEnd = dateRanges.getOrNull(2)?.localEndTime
        filterData.requestDateStart = dateRanges.getOrNull(3)?.localStartTime
        filterData.requestDateEnd = dateRanges.getOrNull(3)?.localEndTime
        filterData.outDateStart = dateRanges.getOrNull(4)?.localStartTime
        filterData.outDateEnd = dateRanges.getOrNull(4)?.localEndTime
        return filterData
    }

    /**
     * 生产状况
     */
    private val productStates=arrayListOf("整改", "待定", "装配", "加工", "计划", "完成", "待装", "试机")
    /**
     * 完成状况
     */
    private val finishStates=arrayListOf("未完成","已完成")
    /**
     * 日期
     */
    private val dateTitles= arrayOf("计划完成日期","最终完成日期","下单日期","客户要求出机日期","实际出机日期")

    /**
     * Caches filled by the presenter on the first click of each picker and reused afterwards;
     * resetFilter leaves them intact.
     */
    private val machineOptions= mutableListOf<CameraModuleResp>()
    private val addressOptions= mutableListOf<CameraModuleResp>()
    private val marketStateOptions= mutableListOf<CameraModuleResp>()

    override fun onClick(v: View) {
        when (v.id) {
            // The three presenter-backed pickers share one path; the branches only choose the
            // cached list, the target TextView, the current selection and the request code.
            R.id.machine_type_ll,R.id.address_ll,R.id.market_state_ll->{
                val options:MutableList<CameraModuleResp>
                val view:TextView
                var selected:CameraModuleResp? = null
                val code:Int
                if (v.id==R.id.machine_type_ll){
                    options=machineOptions
                    view=requireView().findViewById(R.id.machine_type_tv)
                    selected=filterData.selectMc
                    code=21
                }else if (v.id==R.id.market_state_ll){
                    options=marketStateOptions
                    view=requireView().findViewById(R.id.market_state_tv)
                    selected=filterData.selectMarketState
                    code=29
                }else{
                    options=addressOptions
                    view=requireView().findViewById(R.id.address_tv)
                    selected=filterData.selectAddress
                    code=23
                }
                // Wrapped in a Runnable so the same dialog code runs either at once or from inside
                // the presenter callback.
                val showCameraModuleDialog=Runnable {
                    OptionPickerDialog(
                        activity,
                        selected,
                        options
                    ) { index: Int, value: Any? ->
                        val selectCameraModule = if (value is CameraModuleResp) value else null
                        // A value that is not a CameraModuleResp is ignored, leaving both the text
                        // and filterData unchanged.
                        selectCameraModule ?: return@OptionPickerDialog
                        view.text = selectCameraModule.name
                        if (v.id == R.id.machine_type_ll) {
                            //机械
                            filterData.selectMc = selectCameraModule
                        } else if (v.id == R.id.market_state_ll) {
                            //市场状态
                            filterData.selectMarketState = selectCameraModule
                        } else {
                            //地址
                            filterData.selectAddress = selectCameraModule
                        }
                    }.show()
                }
                // Fetches only when the cache is empty; if the response is empty the cache stays
                // empty and the next click requests again.
                if (options.size>0){
                    showCameraModuleDialog.run()
                }else{
                    // The callback replaces the cached list's contents instead of appending, then
                    // opens the dialog with the list just filled.
                    presenter.selectFilter(CameraModuleParam(code)) {
                        if (v.id == R.id.machine_type_ll) {
                            //机械
                            machineOptions.clear()
                            machineOptions.addAll(it)
                        } else if (v.id == R.id.market_state_ll) {
                            //市场状态
                            marketStateOptions.clear()
                            marketStateOptions.addAll(it)
                        } else {
                            //地址
                            addressOptions.clear()
                            addressOptions.addAll(it)
                        }
                        showCameraModuleDialog.run()
                    }
                }
            }
            R.id.product_state_ll -> {
                // Only the TextView is updated here; produceState is taken from this text later in
                // buildFilterParam.
                OptionPickerDialog(activity,requireView().findViewById<TextView>(R.id.product_state_tv).text.toString(),productStates){
                        index, value -> requireView().findViewById<TextView>(R.id.product_state_tv).text = value.toString()
                }.show()
            }

            R.id.finish_status_ll -> {
                OptionPickerDialog(activity,requireView().findViewById<TextView>(R.id.finish_status_tv).text.toString(),finishStates){
                        index, value ->
                    requireView().findViewById<TextView>(R.id.finish_status_tv).text=value.toString()
                    // Sets finish right away as well; buildFilterParam recomputes it from the
                    // text, so both paths must use the same rule.
                    filterData.finish = if (value.toString() == finishStates[1]) "1" else "0"
                }.show()
            }
        }

    }

    override fun initView(view: View) {
        // Falls back to a fresh PreciseFilterParam2 when the argument is missing or of another
        // type.
        filterData = arguments?.getParcelable("data") as? PreciseFilterParam2 ?: PreciseFilterParam2()

        loadingDialog = LoadingDialog(activity)
        loadingDialog.setDismissible(false)

        //完成状况
        val finishStatusEnable = permissions.any { it.contains("rankSys:marketCircs:viewFinishList") }

        // The lambda passed to bindDeleteIcon clears the matching selection in filterData, so a
        // cleared field is not sent back by buildFilterParam.
        requireView().findViewById<TextView>(R.id.machine_type_tv).apply {
            bindDeleteIcon(
                this,
                requireView().findViewById<ImageView>(R.id.machine_type_iv)
            ) {
                filterData.selectMc = null
            }
            text = filterData?.selectMc?.name
        }
        // No clearing lambda is needed here, because produceState is rebuilt from this text at
        // build time.
        requireView().findViewById<TextView>(R.id.product_state_tv).apply {
            bindDeleteIcon(
                this,
                requireView().findViewById<ImageView>(R.id.product_state_iv)
            )
            text = filterData?.produceState
        }
        requireView().findViewById<TextView>(R.id.address_tv).apply {
            bindDeleteIcon(this, requireView().findViewById<ImageView>(R.id.address_iv)) {
                filterData.selectAddress = null
            }
            text = filterData?.selectAddress?.name
        }
        requireView().findViewById<TextView>(R.id.market_state_tv).apply {
            bindDeleteIcon(
                this,
                requireView().findViewById<ImageView>(R.id.market_state_iv)
            ) {
                filterData.selectMarketState = null
            }
            text = filterData?.selectMarketState?.name
        }

        //机械编号
        requireView().findViewById<EditText>(R.id.machine_id_edt).apply {
            setText(filterData?.coding ?: "")
        }
        //业务员编码
        requireView().findViewById<EditText>(R.id.salesperson_code_edt).apply {
            setText(filterData?.salesPersonCode ?: "")
        }

        requireView().findViewById<LinearLayout>(R.id.machine_type_ll).setSafeClickListener(this@PreciseFilter2Fragment)
        requireView().findViewById<LinearLayout>(R.id.product_state_ll).setSafeClickListener(this@PreciseFilter2Fragment)
        requireView().findViewById<LinearLayout>(R.id.address_ll).setSafeClickListener(this@PreciseFilter2Fragment)
        requireView().findViewById<LinearLayout>(R.id.market_state_ll).setSafeClickListener(this@PreciseFilter2Fragment)
        requireView().findViewById<LinearLayout>(R.id.finish_status_ll).setSafeClickListener(this@PreciseFilter2Fragment)

        // The finish status text is restored only when its row is shown; otherwise the row and its
        // divider are hidden.
        if (finishStatusEnable) {
            requireView().findViewById<TextView>(R.id.finish_status_tv).apply {
                bindDeleteIcon(
                    this,
                    requireView().findViewById<ImageView>(R.id.finish_status_iv)
                ) {
                    filterData.finishStr = null
                }
                text = filterData?.finishStr
            }
            requireView().findViewById<LinearLayout>(R.id.finish_status_ll).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.finish_divide_view).visibility = View.VISIBLE

        } else {
            requireView().findViewById<LinearLayout>(R.id.finish_status_ll).visibility = View.GONE
            requireView().findViewById<View>(R.id.finish_divide_view).visibility = View.GONE
        }


        // The item animator is removed and nested scrolling turned off, presumably so the list
        // sits inside the page's own scrolling.
        requireView().findViewById<RecyclerView>(R.id.time_rv).apply {
            this.layoutManager =
                LinearLayoutManager(activity)
            this.itemAnimator = null
            this.isNestedScrollingEnabled = false
        }
        timeAdapter= PreciseTimeAdapter(
            activity,
            showTime
        )
        requireView().findViewById<RecyclerView>(R.id.time_rv).adapter = timeAdapter
        // Cleared first so a repeated initView does not append a second set of five ranges.
        dateRanges.clear()
        dateTitles.forEach {
            dateRanges.add(
                ScheduleFilterResp.KeyWordsesDTO().apply {
                    localPreciseTitle = it
                    // Matches on the title strings, so any change to dateTitles must be mirrored
                    // here; a title with no branch keeps null start and end times.
                    when (it) {
                        "计划完成日期" -> {
                            localStartTime = filterData.planDateStart
                            localEndTime = filterData.planDateEnd
                        }
                        "最终完成日期" -> {
                            localStartTime = filterData.achieveDateStart
                            localEndTime = filterData.achieveDateEnd
                        }
                        "下单日期" -> {
                            localStartTime = filterData.subscribeDateStart
                            localEndTime = filterData.subscribeDateEnd
                        }
                        "客户要求出机日期" -> {
                            localStartTime = filterData.requestDateStart
                            localEndTime = filterData.requestDateEnd
                        }
                        "实际出机日期" -> {
                            localStartTime = filterData.outDateStart
                            localEndTime = filterData.outDateEnd
                        }
                    }
                })
        }
        timeAdapter.setList(dateRanges)
    }

    override fun createView(inflater: LayoutInflater): View {
        // Inflated with a null parent, so the layout root's own layout parameters are not applied
        // here.
        return inflater.inflate(R.layout.fragment_precise_filter2, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
