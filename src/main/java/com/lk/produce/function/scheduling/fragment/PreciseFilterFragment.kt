/*
 * Edits a precise schedule filter made of five text fields and five start/end time rows. initView
 * reads the saved filter from the arguments and decodes the JSON of its first keyword when
 * searchType is 2. It fills the fields and builds the rows, which it hands to PreciseTimeAdapter.
 * buildKeyWordses and buildFilter turn the current input back into a single JSON keyword. reset,
 * buildKeyWordses and buildFilter all use the lateinit adapter, the row list or the view, so
 * initView must run before any of them.
 */
package com.lk.produce.function.scheduling.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.JsonUtils
import com.example.mvpcore.BaseMvpFragment
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.function.scheduling.adapter.PreciseTimeAdapter
import com.lk.produce.function.scheduling.entity.PreciseFilterParam
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import filter.IFilterFragment

class PreciseFilterFragment : BaseMvpFragment<BasePresenter?>(), IFilterFragment {

    /**
     * The filter being edited. When it is null, buildFilter creates a new ScheduleFilterResp
     * instead of updating one.
     */
    private var scheduleResp: ScheduleFilterResp? = null
    /**
     * Set only when the filter has searchType 2 and a first keyword. Otherwise it stays null and
     * every field and time row starts empty.
     */
    private var filterParam: PreciseFilterParam? = null
    private lateinit var timeAdapter: PreciseTimeAdapter
    /**
     * The same row objects go to the adapter and are read back by index in buildKeyWordses. The
     * order is fixed: 0 subscribe, 1 request, 2 out, 3 plan, 4 achieve.
     */
    private val timeRanges = mutableListOf<ScheduleFilterResp.KeyWordsesDTO>()
    /**
     * Defaults to true. When false, initView disables every text field and the adapter is built in
     * read-only mode.
     */
    private var isEdit = true
    var fromType: String? = null

    companion object {
        /**
         * Copies the data, isEdit and fromType extras into the arguments. A missing isEdit extra
         * becomes true.
         */
        fun newInstance(intent: Intent): Fragment {
            val fragment = PreciseFilterFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", intent.getParcelableExtra("data"))
            bundle.putBoolean("isEdit", intent.getBooleanExtra("isEdit", true))
            bundle.putString("fromType", intent.getStringExtra("fromType"))
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(view: View) {
        // The safe cast leaves scheduleResp null if the parcelable has some other type.
        scheduleResp = arguments?.getParcelable<Parcelable>("data") as? ScheduleFilterResp
        isEdit = arguments?.getBoolean("isEdit", true) ?: true
        fromType = arguments?.getString("fromType")
        // Only searchType 2 stores its precise values as JSON, and only the first keyword is
        // decoded.
        if (scheduleResp?.searchType == 2 && scheduleResp?.keyWordses?.getOrNull(0) != null) {
            filterParam = JsonUtils.fromJson(scheduleResp?.keyWordses?.getOrNull(0)!!.keyWord,
                PreciseFilterParam::class.java)
        }
        // The big title row is shown only for searchKeyword. buildFilter still reads big_title_edt
        // even when the row is hidden.
        if (fromType == "searchKeyword") {
            requireView().findViewById<TextView>(R.id.category_tv).text = getString(R.string.little_title)
            requireView().findViewById<LinearLayout>(R.id.big_title_ll).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.big_title_ll).visibility = View.GONE
        }

        // This only blocks editing. The saved values are still written into the fields below.
        if (!isEdit) {
            requireView().findViewById<EditText>(R.id.big_title_edt).isEnabled = false
            requireView().findViewById<EditText>(R.id.title_edt).isEnabled = false
            requireView().findViewById<EditText>(R.id.name_edt).isEnabled = false
            requireView().findViewById<EditText>(R.id.factory_edt).isEnabled = false
            requireView().findViewById<EditText>(R.id.device_id_edt).isEnabled = false
            requireView().findViewById<EditText>(R.id.order_num_edt).isEnabled = false
        }
        // Null values clear the field, so a new filter opens with empty inputs.
        requireView().findViewById<EditText>(R.id.big_title_edt)?.setText(scheduleResp?.title)
        requireView().findViewById<EditText>(R.id.title_edt).setText(filterParam?.model)
        requireView().findViewById<EditText>(R.id.name_edt).setText(filterParam?.machine)
        requireView().findViewById<EditText>(R.id.factory_edt).setText(filterParam?.assembly)
        requireView().findViewById<EditText>(R.id.device_id_edt).setText(filterParam?.coding)
        requireView().findViewById<EditText>(R.id.order_num_edt).setText(filterParam?.marketCircs)

        requireView().findViewById<RecyclerView>(R.id.time_rv).layoutManager = LinearLayoutManager(activity)
        // With no item animator, refreshing the rows through setList shows no change animation.
        requireView().findViewById<RecyclerView>(R.id.time_rv).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.time_rv).isNestedScrollingEnabled = false
        timeAdapter = PreciseTimeAdapter(activity, isEdit)
        requireView().findViewById<RecyclerView>(R.id.time_rv).adapter = timeAdapter

        val titles = arrayOf(
            getString(R.string.subscribe_time),
            getString(R.string.request_arrive_time),
            getString(R.string.out_time),
            getString(R.string.plan_arrive_time),
            getString(R.string.achieve_arrive_time)
        )
        // Clearing first keeps the list at five rows if initView runs again; otherwise it would
        // grow to ten.
        timeRanges.clear()
        // One time range row per title, prefilled from the saved filter if there is one
        for (i in 0 until 5) {
            val title = titles[i]
            val item = ScheduleFilterResp.KeyWordsesDTO()
            item.localPreciseTitle = title
            // Saved dates are matched by title text. For example, with i = 2 the title is
            // out_time, so the row gets outDateStart and outDateEnd.
            filterParam?.let { param ->
                if (title == getString(R.string.subscribe_time)) {
                    item.localStartTime = param.subscribeDateStart
                    item.localEndTime = param.subscribeDateEnd
                } else if (title == getString(R.string.request_arrive_time)) {
                    item.localStartTime = param.requestDateStart
                    item.localEndTime = param.requestDateEnd
                } else if (title == getString(R.string.out_time)) {
                    item.localStartTime = param.outDateStart
                    item.localEndTime = param.outDateEnd
                } else if (title == getString(R.string.plan_arrive_time)) {
                    item.localStartTime = param.planDateStart
                    item.localEndTime = param.planDateEnd
                } else if (title == getString(R.string.achieve_arrive_time)) {
                    item.localStartTime = param.achieveDateStart
                    item.localEndTime = param.achieveDateEnd
                }
            }
            timeRanges.add(item)
        }

        timeAdapter.setList(timeRanges)
    }

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_precise_filter, null)
    }

    /**
     * The big title is left unchanged. The five rows are kept, their times are set to null, and
     * setList then redraws them.
     */
    override fun reset() {
        requireView().findViewById<EditText>(R.id.title_edt).setText(null)
        requireView().findViewById<EditText>(R.id.name_edt).setText(null)
        requireView().findViewById<EditText>(R.id.factory_edt).setText(null)
        requireView().findViewById<EditText>(R.id.device_id_edt).setText(null)
        requireView().findViewById<EditText>(R.id.order_num_edt).setText(null)
        timeRanges.forEach {
            it.localStartTime = null
            it.localEndTime = null
        }
        timeAdapter.setList(timeRanges)
    }

    override fun buildKeyWordses(): List<ScheduleFilterResp.KeyWordsesDTO> {
        val param = PreciseFilterParam()
        // Reading an empty field gives an empty string, not null, so text values are never null
        // here. Time values stay null when a row has no time.
        param.model = requireView().findViewById<EditText>(R.id.title_edt).text.toString()
        param.machine = requireView().findViewById<EditText>(R.id.name_edt).text.toString()
        param.assembly = requireView().findViewById<EditText>(R.id.factory_edt).text.toString()
        param.coding = requireView().findViewById<EditText>(R.id.device_id_edt).text.toString()
        param.marketCircs = requireView().findViewById<EditText>(R.id.order_num_edt).text.toString()

        // getOrNull yields null for any missing row, so this mapping depends on the row order
        // built in initView.
        param.subscribeDateStart = timeRanges.getOrNull(0)?.localStartTime
        param.subscribeDateEnd = timeRanges.getOrNull(0)?.localEndTime
        param.requestDateStart = timeRanges.getOrNull(1)?.localStartTime
        param.requestDateEnd = timeRanges.getOrNull(1)?.localEndTime
        param.outDateStart = timeRanges.getOrNull(2)?.localStartTime
        param.outDateEnd = timeRanges.getOrNull(2)?.localEndTime
        param.planDateStart = timeRanges.getOrNull(3)?.localStartTime
        param.planDateEnd = timeRanges.getOrNull(3)?.localEndTime
        param.achieveDateStart = timeRanges.getOrNull(4)?.localStartTime
        param.achieveDateEnd = timeRanges.getOrNull(4)?.localEndTime

        // The whole precise filter travels as one JSON keyword
        return mutableListOf<ScheduleFilterResp.KeyWordsesDTO>().apply {
            add(ScheduleFilterResp.KeyWordsesDTO().apply {
                wordType = 2
                wordRelation = 1
                keyWord = JsonUtils.toJson(param)
            })
        }
    }

    override fun buildFilter(): ScheduleFilterResp {
        // When editing an existing filter, this changes that object in place, starting with the
        // trimmed big title.
        scheduleResp?.title = requireView().findViewById<EditText>(R.id.big_title_edt).text.toString().trim()
        return scheduleResp?.let {
            // Each call builds new keyword objects. keyWords and keyWordses then point to the same
            // list, so changing one changes the other.
            it.keyWords = buildKeyWordses().toMutableList()
            it.keyWordses = it.keyWords
            it
        } ?: ScheduleFilterResp().apply {
            id = null
            title = requireView().findViewById<EditText>(R.id.big_title_edt).text.toString().trim()
            searchType = 2
            type = 1
            addParam = buildKeyWordses().toMutableList()
        }
    }
}
