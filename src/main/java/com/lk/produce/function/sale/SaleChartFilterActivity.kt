/*
 * Lets the user edit a sales ranking filter and returns it to the caller as an activity result.
 * The caller passes the current SaleRankParam plus five option lists as JSON strings. initViews
 * decodes those lists into the list fields, and refreshFilterViews draws the labels, dates and
 * three chip lists from rankParam. The isSelect flag on each department, status and order-type
 * entry is the working selection: pick dialogs and chip taps change those flags, and each adapter
 * shows only the flagged entries. onClick turns the flags into id lists on rankParam on query, or
 * resets rankParam to defaults on clear, and both paths finish with that object as the result.
 */
package com.lk.produce.function.sale

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import app.common2.JsonUtils
import app.common2.RecyclerDividers
import app.common2.ThreadUtils
import app.common2.ViewBindings
import app.picker.DatePickerHelper
import app.picker.OptionPickerDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.bean.LkDictionaryDTO
import com.lk.produce.function.bean.orders.ErpSaleDepartmentDTO
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lk.produce.function.sale.adapter.SaleFilterMulAdapter
import com.lk.produce.function.sale.dialog.MulPickDialog
import com.lk.produce.function.sale.entity.SaleRankParam
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jaeger.library.StatusBarUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Screen for editing a SaleRankParam filter. It is launched through Launcher.start and returns the
 * edited filter under "filter" with RESULT_OK. Rank type, display type and dates are written into
 * rankParam as soon as they are picked. The three multi-select lists are written into it only
 * when the query or clear button is pressed.
 */
class SaleChartFilterActivity : BaseMvpActivity<BasePresenter>(), View.OnClickListener {
    /**
     * The filter being edited. Every handler mutates this one object in place, and the same object
     * is what goes into the result intent.
     */
    private lateinit var rankParam: SaleRankParam
    /**
     * Used to parse the stored start and end strings before the date picker opens, and to format
     * today's date on clear. Stored dates are therefore read as year-month-day with dashes.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Rank and display options are matched to rankParam by parsing each entry's remark as an Int.
     * An entry's name is used only for display.
     */
    private val rankTypes = ArrayList<LkDictionaryDTO>()
    private val displayTypes = ArrayList<LkDictionaryDTO>()
    /**
     * These three lists are filled once from the launch extras and never replaced. Each entry's
     * isSelect flag is the live selection that the query button turns into id lists.
     */
    private val departments = ArrayList<ErpSaleDepartmentDTO>()
    private val statusList = ArrayList<OrderFilterDTO>()
    private val orderTypes = ArrayList<OrderFilterDTO>()

    /**
     * One helper serves both date rows. The view passed to setSelectDate just before show decides
     * which row it edits.
     */
    private lateinit var dateSelectHelper: DatePickerHelper
    /**
     * Each adapter holds a filtered copy containing only the selected entries of its list, not the
     * list itself.
     */
    private lateinit var departMentAdapter: SaleFilterMulAdapter
    private lateinit var statusAdapter: SaleFilterMulAdapter
    private lateinit var orderAdapter: SaleFilterMulAdapter

    companion object Launcher {
        /**
         * Every list argument is a JSON string. The extra keys written here must match the keys
         * read in initViews, including "rankType" for the rankTypes argument.
         */
        fun start(
            context: Context, resultLauncher: ActivityResultLauncher<Intent>,
            filter: SaleRankParam, rankTypes: String, displayTypes: String, departments: String, statusTypes: String,
            orderTypes: String
        ) {
            val intent = Intent(context, SaleChartFilterActivity::class.java)
            intent.putExtra("filter", filter)
            intent.putExtra("rankType", rankTypes)
            intent.putExtra("displayTypes", displayTypes)
            intent.putExtra("departments", departments)
            intent.putExtra("statusTypes", statusTypes)
            intent.putExtra("orderTypes", orderTypes)
            resultLauncher.launch(intent)
        }
    }

    override fun getLayoutId(): Int {
        // layout resource id
        return 2131427465
    }

    override fun initViews() {
        // A missing extra or one of another type falls back to a fresh SaleRankParam, so
        // rankParam is always initialised before the views read it.
        rankParam = intent.getSerializableExtra("filter") as? SaleRankParam ?: SaleRankParam()
        // When fromJsonList returns null, the list stays empty, so the matching label or chip list
        // shows nothing.
        JsonUtils.fromJsonList(intent.getStringExtra("rankType"), LkDictionaryDTO::class.java)?.let {
            this.rankTypes.addAll(it)
        }
        JsonUtils.fromJsonList(intent.getStringExtra("displayTypes"), LkDictionaryDTO::class.java)?.let {
            this.displayTypes.addAll(it)
        }
        JsonUtils.fromJsonList(intent.getStringExtra("departments"), ErpSaleDepartmentDTO::class.java)?.let {
            this.departments.addAll(it)
        }
        JsonUtils.fromJsonList(intent.getStringExtra("statusTypes"), OrderFilterDTO::class.java)?.let {
            this.statusList.addAll(it)
        }
        JsonUtils.fromJsonList(intent.getStringExtra("orderTypes"), OrderFilterDTO::class.java)?.let {
            this.orderTypes.addAll(it)
        }
        // This must run after all five lists are filled, because it derives the labels and
        // isSelect flags from them.
        refreshFilterViews()
        // All nine rows and buttons route to onClick, which dispatches on the view id.
        ViewBindings.setSafeClickListener(findViewById<LinearLayout>(R.id.rank_type_ll), this)
        ViewBindings.setSafeClickListener(findViewById<LinearLayout>(R.id.display_type_ll), this)
        ViewBindings.setSafeClickListener(findViewById<RelativeLayout>(R.id.start_time_rl), this)
        ViewBindings.setSafeClickListener(findViewById<RelativeLayout>(R.id.leave_time_rl), this)
        ViewBindings.setSafeClickListener(findViewById<LinearLayout>(R.id.department_type_ll), this)
        ViewBindings.setSafeClickListener(findViewById<LinearLayout>(R.id.status_type_ll), this)
        ViewBindings.setSafeClickListener(findViewById<LinearLayout>(R.id.order_type_ll), this)
        ViewBindings.setSafeClickListener(findViewById<Button>(R.id.query_filter_bt), this)
        ViewBindings.setSafeClickListener(findViewById<Button>(R.id.clear_filter_bt), this)

        // The picker opens on today and allows dates up to 100 years ahead. No lower bound is
        // passed here.
        val cal = Calendar.getInstance()
        cal.time = Date()
        cal.add(Calendar.YEAR, +100)
        dateSelectHelper = DatePickerHelper(
            this, selectData = Date(),
            endData = cal.time,
            listener = { year, month, dayOfMonth ->
                // 日期选择成功回调
                when (dateSelectHelper.targetView) {
                    // The picker reports back against whichever TextView was last set as its
                    // target. The chosen date is stored in rankParam at once and shown as that
                    // stored string.
                    findViewById<TextView>(R.id.leave_time_tv) -> {
                        rankParam.endTm = dateSelectHelper.formatDate()
                        findViewById<TextView>(R.id.leave_time_tv).text = rankParam.endTm
                    }

                    findViewById<TextView>(R.id.start_time_tv) -> {
                        rankParam.startTm = dateSelectHelper.formatDate()
                        findViewById<TextView>(R.id.start_time_tv).text = rankParam.startTm
                    }
                }
            }
        )
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    /**
     * This rebuilds all three lists from rankParam. The clear action calls it again, so it must
     * not depend on earlier adapter state.
     */
    private fun refreshFilterViews() {
        // A label shows the name of the first option whose remark parses to the stored value. When
        // rankType is null, an option with a non-numeric remark also matches, because both sides
        // are null. With no match, the label is set to null and shows empty.
        findViewById<TextView>(R.id.rank_type_tv).text =
            rankTypes.firstOrNull { it.remark.toIntOrNull() == rankParam.rankType }?.name
        findViewById<TextView>(R.id.display_type_tv).text =
            displayTypes.firstOrNull { it.remark.toIntOrNull() == rankParam.displayType }?.name

        findViewById<TextView>(R.id.start_time_tv).text = rankParam.startTm
        findViewById<TextView>(R.id.leave_time_tv).text = rankParam.endTm

        val filterRvs = listOf<RecyclerView>(
            findViewById<RecyclerView>(R.id.department_rv),
            findViewById<RecyclerView>(R.id.status_rv),
            findViewById<RecyclerView>(R.id.order_rv)
        )
        // A new FlexboxLayoutManager is attached on every call, so a later call from clear
        // replaces the earlier one. Item animations are switched off for all three lists.
        filterRvs.forEach() {
            val layoutManager = FlexboxLayoutManager(this)
            layoutManager.setFlexDirection(1)
            layoutManager.setFlexWrap(1)
            it.layoutManager = layoutManager
            it.itemAnimator = null
        }

        // Selection is rebuilt from the ids in rankParam. With businessIds [1, 3] and departments
        // with ids 1, 2 and 3, only 1 and 3 are flagged and listed. A null businessIds clears
        // every flag.
        this.departments.forEach { it: ErpSaleDepartmentDTO ->
            it.isSelect = (rankParam.businessIds?.contains(it.id) ?: false)
        }
        departMentAdapter = SaleFilterMulAdapter()
        findViewById<RecyclerView>(R.id.department_rv).adapter = departMentAdapter
        RecyclerDividers.addDivider(findViewById<RecyclerView>(R.id.department_rv), this)
        departMentAdapter.setList(departments.filter() { it.isSelect }.toMutableList())
        departMentAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Guards removeAt against a negative index.
                if (position < 0) {
                    return
                }
                // Tapping a chip removes it, then every department's flag is recomputed by id from
                // the adapter's remaining items. Example: with chips 1 and 3 shown, tapping the
                // first leaves 3 in the adapter, so department 1 becomes unselected and 3 stays
                // selected.
                departMentAdapter.removeAt(position)
                departments.forEach() { d1: ErpSaleDepartmentDTO ->
                    d1.isSelect = departMentAdapter.data.filter {
                        val item = it as ErpSaleDepartmentDTO
                        item.id == d1.id
                    }.any()
                }
                // The placeholder appears once the last chip is removed. It is never hidden here,
                // because a tap can only shrink the list.
                if (departMentAdapter.data.isEmpty()) {
                    findViewById<TextView>(R.id.department_type_tv).visibility = View.VISIBLE
                }
                departMentAdapter.notifyDataSetChanged()
            }
        })
        // The placeholder text is visible only while no department is selected.
        findViewById<TextView>(R.id.department_type_tv).visibility =
            if (departMentAdapter.data.isEmpty()) View.VISIBLE else View.GONE

        // Statuses and order types follow the same pattern as departments, keyed on
        // rankParam.status and rankParam.orderTypeIds respectively.
        this.statusList.forEach { it: OrderFilterDTO -> it.isSelect = (rankParam.status?.contains(it.id) ?: false) }
        statusAdapter = SaleFilterMulAdapter()
        findViewById<RecyclerView>(R.id.status_rv).adapter = statusAdapter
        RecyclerDividers.addDivider(findViewById<RecyclerView>(R.id.status_rv), this)
        statusAdapter.setList(statusList.filter() { it.isSelect }.toMutableList())
        statusAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (position < 0) {
                    return
                }
                statusAdapter.removeAt(position)
                statusList.forEach() { s: OrderFilterDTO ->
                    s.isSelect = statusAdapter.data.filter() {
                        val item = it as OrderFilterDTO
                        item.id == s.id
                    }.any()
                }
                if (statusAdapter.data.isEmpty()) {
                    findViewById<TextView>(R.id.status_type_tv).visibility = View.VISIBLE
                }
                statusAdapter.notifyDataSetChanged()
            }
        })
        findViewById<TextView>(R.id.status_type_tv).visibility =
            if (statusAdapter.data.isEmpty()) View.VISIBLE else View.GONE

        // Same as the status list, but keyed on rankParam.orderTypeIds.
        this.orderTypes.forEach { it: OrderFilterDTO -> it.isSelect = (rankParam.orderTypeIds?.contains(it.id) ?: false) }
        orderAdapter = SaleFilterMulAdapter()
        findViewById<RecyclerView>(R.id.order_rv).adapter = orderAdapter
        RecyclerDividers.addDivider(findViewById<RecyclerView>(R.id.order_rv), this)
        orderAdapter.setList(orderTypes.filter() { it.isSelect }.toMutableList())
        orderAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (position < 0) {
                    return
                }
                orderAdapter.removeAt(position)
                orderTypes.forEach() { s: OrderFilterDTO ->
                    s.isSelect = orderAdapter.data.filter() {
                        val item = it as OrderFilterDTO
                        item.id == s.id
                    }.any()
                }

                if (orderAdapter.data.isEmpty()) {
                    findViewById<TextView>(R.id.order_type_tv).visibility = View.VISIBLE
                }
                orderAdapter.notifyDataSetChanged()
            }
        })
        findViewById<TextView>(R.id.order_type_tv).visibility = if (orderAdapter.data.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rank_type_ll -> { // 排名类型
                // The current label is passed so the picker can start on it. Choosing an option
                // stores its remark as an Int, which becomes null when the remark is not numeric.
                val originName = findViewById<TextView>(R.id.rank_type_tv).text.toString()
                OptionPickerDialog(this, originName, rankTypes) { index, item ->
                    (item as? LkDictionaryDTO)?.let {
                        rankParam.rankType = it.remark.toIntOrNull()
                        findViewById<TextView>(R.id.rank_type_tv).text = it.name
                    }
                }.show()
            }

            R.id.display_type_ll -> { // 显示类型
                val originName = findViewById<TextView>(R.id.display_type_tv).text.toString()
                OptionPickerDialog(this, originName, displayTypes) { index, item ->
                    (item as? LkDictionaryDTO)?.let {
                        rankParam.displayType = it.remark.toIntOrNull()
                        findViewById<TextView>(R.id.display_type_tv).text = it.name
                    }
                }.show()
            }

            R.id.start_time_rl -> {
                // If the date is missing or unparsable, the picker opens on today.
                val date = runCatching { dateFormat.parse(rankParam.startTm) }.getOrNull() ?: Date()
                dateSelectHelper.setSelectDate(findViewById<TextView>(R.id.start_time_tv), date)
                dateSelectHelper.show()
            }

            R.id.leave_time_rl -> {
                // Same as the start row, but it targets the end label, so the picker listener
                // writes endTm.
                val date = runCatching { dateFormat.parse(rankParam.endTm) }.getOrNull() ?: Date()
                dateSelectHelper.setSelectDate(findViewById<TextView>(R.id.leave_time_tv), date)
                dateSelectHelper.show()
            }

            R.id.department_type_tv,
            R.id.department_type_ll -> { // 部门
                // The dialog works on a copy made by a JSON round trip, so the field list's flags
                // change only if the dialog's callback runs. The callback copies each flag back by
                // id. This local shadows the field, so the callback reaches the field through
                // this.
                val departments = JsonUtils.fromJsonList(JsonUtils.toJson(departments), ErpSaleDepartmentDTO::class.java)
                MulPickDialog(this, departments) {
                    this.departments.forEach() { d: ErpSaleDepartmentDTO ->
                        d.isSelect = departments.filter() { it.id == d.id && it.isSelect }.any()
                    }
                    // The adapter gets a newly filtered list, so chips follow the order of the
                    // field list, not the order in which they were picked.
                    departMentAdapter.setList(this.departments.filter() { it.isSelect })
                    findViewById<TextView>(R.id.department_type_tv).visibility =
                        if (departMentAdapter.data.isEmpty()) View.VISIBLE else View.GONE
                }.show()
            }

            R.id.status_type_tv,
            R.id.status_type_ll -> { // 状态
                // Same copy-and-merge as for departments, applied to statuses.
                val statusList = JsonUtils.fromJsonList(JsonUtils.toJson(statusList), OrderFilterDTO::class.java)
                MulPickDialog(this, statusList) {
                    this.statusList.forEach() { s: OrderFilterDTO ->
                        s.isSelect = statusList.filter() { it.id == s.id && it.isSelect }.any()
                    }
                    statusAdapter.setList(this.statusList.filter() { it.isSelect })
                    findViewById<TextView>(R.id.status_type_tv).visibility =
                        if (statusAdapter.data.isEmpty()) View.VISIBLE else View.GONE
                }.show()
            }

            R.id.order_type_tv,
            R.id.order_type_ll -> { // 订单类型
                // Same copy-and-merge as for departments, applied to order types.
                val orderTypes = JsonUtils.fromJsonList(JsonUtils.toJson(orderTypes), OrderFilterDTO::class.java)
                MulPickDialog(this, orderTypes) {
                    this.orderTypes.forEach() { s: OrderFilterDTO ->
                        s.isSelect = orderTypes.filter() { it.id == s.id && it.isSelect }.any()
                    }
                    orderAdapter.setList(this.orderTypes.filter() { it.isSelect })
                    findViewById<TextView>(R.id.order_type_tv).visibility =
                        if (orderAdapter.data.isEmpty()) View.VISIBLE else View.GONE
                }.show()
            }

            R.id.query_filter_bt -> {
                val data = Intent()
                // An empty selection becomes null rather than an empty list. Example: departments
                // 1 and 3 selected give businessIds [1, 3]; none selected gives null.
                val selectDepartments = departments.filter { it.isSelect }
                if (selectDepartments.isNotEmpty()) {
                    val ids: MutableList<Int> = ArrayList()
                    selectDepartments.forEach { ids.add(it.id) }
                    rankParam.businessIds = ids
                } else {
                    rankParam.businessIds = null
                }
                val selectStatus = statusList.filter { it.isSelect }
                if (selectStatus.isNotEmpty()) {
                    val ids: MutableList<Int> = ArrayList()
                    selectStatus.forEach { ids.add(it.id) }
                    rankParam.status = ids
                } else {
                    rankParam.status = null
                }
                val selectOrderTypes = orderTypes.filter { it.isSelect }
                if (selectOrderTypes.isNotEmpty()) {
                    val ids: MutableList<Int> = ArrayList()
                    selectOrderTypes.forEach { ids.add(it.id) }
                    rankParam.orderTypeIds = ids
                } else {
                    rankParam.orderTypeIds = null
                }
                // rankParam also carries the rank, display and date values set directly by the
                // pickers.
                data.putExtra("filter", rankParam)
                setResult(Activity.RESULT_OK, data)
                finish()
            }

            R.id.clear_filter_bt -> {         // 清除筛选
                val data = Intent()

                // Rank and display reset to the first option's remark as an Int. Either becomes
                // null when its list is empty or the remark is not numeric.
                val rankTypeId = rankTypes?.getOrNull(0)?.remark?.toIntOrNull()
                rankParam.rankType = rankTypeId
                val displayTypeId = displayTypes?.getOrNull(0)?.remark?.toIntOrNull()
                rankParam.displayType = displayTypeId
                // Departments are cleared entirely. Statuses and order types get default ids
                // below.
                rankParam.businessIds = null
                try {
                    // Start is the first day of the current month and end is today. Calendar.MONTH
                    // counts from zero, hence the + 1. On the 17th of a month, for example, the
                    // range runs from that month's 01 to its 17.
                    val cal = Calendar.getInstance()
                    val year = cal.get(Calendar.YEAR)
                    val month = cal.get(Calendar.MONTH) + 1
                    val startTm = StringBuilder()
                    startTm.append(year).append("-").append(DatePickerHelper.pad(month)).append("-")
                        .append("01")
                    val leaveTm = dateFormat.format(cal.time)
                    rankParam.startTm = startTm.toString()
                    rankParam.endTm = leaveTm
                    findViewById<TextView>(R.id.date_tv).text = "$startTm 至 $leaveTm"
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The existing status list is emptied in place. Ids 2 and 4 are then added only if
                // statusList holds entries with those ids, in statusList order. If status was null
                // and nothing matches, it stays null; if it was a list and nothing matches, it is
                // left empty.
                rankParam.status?.clear()
                statusList.forEachIndexed { index, s ->
                    if (s.id == 2 || s.id == 4) {
                        rankParam.status = rankParam.status ?: ArrayList()
                        rankParam.status!!.add(s.id)
                    }
                }
                // Order types follow the same rule with ids 3, 5, 7 and 8.
                rankParam.orderTypeIds?.clear()
                orderTypes.forEachIndexed { index, s ->
                    if (s.id == 3 || s.id == 5 || s.id == 7 || s.id == 8) {
                        rankParam.orderTypeIds = rankParam.orderTypeIds ?: ArrayList()
                        rankParam.orderTypeIds!!.add(s.id)
                    }
                }
                // The screen is redrawn from the reset rankParam before the activity closes.
                refreshFilterViews()
                // The result is delivered 200 ms later. finishWithResult puts rankParam at that
                // moment, so it carries the reset values.
                ThreadUtils.postDelayed({
                    finishWithResult(data)
                }, 200)
            }
        }
    }

    /**
     * Only the clear path calls this. The query path sets the same extra and result inline.
     */
    private fun finishWithResult(data: Intent) {
        data.putExtra("filter", rankParam)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
