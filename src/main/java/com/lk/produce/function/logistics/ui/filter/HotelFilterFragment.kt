/*
 * Lets the user build a filter for hotel and apartment records, edit it and hand it back to the
 * hosting activity as its result. The HotelParam from the "data" argument, or a new one, is shown
 * in text views when the view is set up. The type and audit-status pickers, the two date fields
 * with their clear icons, and the text watchers all write each choice back into that same object.
 * The check-out audit row is visible only while the check-in status is 1, and choosing the last
 * type forces that status to 1. Views are looked up through an id cache that is emptied when the
 * view is destroyed.
 */
package com.lk.produce.function.logistics.ui.filter

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.mvpcore.BaseMvpFragment
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.HotelParam
import app.common2.AppFacade
import app.common2.SimpleTextWatcher
import app.common2.setSafeClickListener
import app.picker.DatePickerHelper
import app.picker.OptionPickerDialog
import java.util.Calendar
import java.util.Date

/**
 * 宾馆公寓流程
 */
class HotelFilterFragment : BaseMvpFragment<BasePresenter>(), View.OnClickListener {
    /**
     * Filter state that every listener reads and writes, and that the query button returns; it is
     * assigned in initView, so no listener may run before that.
     */
    private lateinit var hotelParam: HotelParam
    /**
     * Both date fields share this one picker: each click passes its own TextView to setSelectDate,
     * and refreshDateViews writes into targetView.
     */
    private lateinit var dateSelectHelper: DatePickerHelper
    /**
     * Order matters: indexes 0 to 2 map to type 1 to 3 and index 3 maps to checkOutType 4, both in
     * initView and in the apply_type_ll picker, which compare the same literals.
     */
    private val typeNames = arrayListOf("常住", "出差", "招待房", "退宿")
    /**
     * Options for both audit pickers; positions 0 to 3 match the status codes 0 to 3 used by
     * updateStatusText and saveStatusSelection.
     */
    private val auditStatusNames: ArrayList<String> = arrayListOf("待审批", "审核通过", "驳回", "作废")

    override fun createView(inflater: LayoutInflater) = inflater.inflate(2131427677, null)

    override fun initView(view: View) {
        hotelParam = arguments?.getParcelable("data") ?: HotelParam()

        // type is tested before checkOutType, so a param with type 2 and checkOutType 4 shows the
        // second label; no match leaves the text null.
        findCachedView(R.id.apply_type_tv).let { (it as TextView).text = when {
            hotelParam.type == 1 -> typeNames[0]
            hotelParam.type == 2 -> typeNames[1]
            hotelParam.type == 3 -> typeNames[2]
            hotelParam.checkOutType == 4 -> typeNames[3]
            else -> null
        } }

        // Both status views go through updateStatusText, which tells them apart by comparing
        // against the cached check-in view.
        arrayListOf(
            findCachedView(R.id.check_in_status_tv) as TextView,
            findCachedView(R.id.check_out_status_tv) as TextView
        ).forEach {
            updateStatusText(it)
        }

        // A null status or any code other than 1 hides the check-out audit row.
        if (hotelParam.status != 1) (findCachedView(R.id.check_out_audit_type_ll) as LinearLayout).visibility = View.GONE
        else (findCachedView(R.id.check_out_audit_type_ll) as LinearLayout).visibility = View.VISIBLE
        // This runs before dateSelectHelper is assigned, which works because the helper is only
        // touched inside click listeners, never during setup.
        initTimeViews()

        // Upper bound for the date picker: the current moment plus 100 years.
        val calendar = Calendar.getInstance().apply {
            time = Date()
            add(Calendar.YEAR, 100)
        }

        // The callback ignores its three arguments and rereads the helper's own state in
        // refreshDateViews.
        dateSelectHelper = DatePickerHelper(activity, selectData = Date(), endData = calendar.time) { _, _, _ ->
            refreshDateViews()
        }

        (findCachedView(R.id.apply_type_ll) as LinearLayout).setSafeClickListener(this)
        (findCachedView(R.id.check_in_audit_type_ll) as LinearLayout).setSafeClickListener(this)
        (findCachedView(R.id.check_out_audit_type_ll) as LinearLayout).setSafeClickListener(this)
        (findCachedView(R.id.clear_filter_bt) as Button).setSafeClickListener(this)
        (findCachedView(R.id.query_filter_bt) as Button).setSafeClickListener(this)
    }

    /**
     * 入住/退房时间关联。
     */
    fun initTimeViews() {
        (findCachedView(R.id.leave_time_tv) as TextView).setSafeClickListener() {
            // The tag holds the last Date picked for this field in refreshDateViews; text preset
            // from hotelParam sets no tag, so the first open starts at today.
            val targetTv = it as TextView
            val initDate: Date = targetTv.tag as Date? ?: Date()
            dateSelectHelper.setSelectDate(targetTv, initDate)
            dateSelectHelper.show()
        }

        (findCachedView(R.id.leave_time_close_iv) as ImageView).setSafeClickListener {
            (findCachedView(R.id.leave_time_tv) as TextView).text = null
        }
        (findCachedView(R.id.leave_time_tv) as TextView).addTextChangedListener(object : SimpleTextWatcher() {
            // This fires on every change, including the preset at the end of this method and
            // clearing through the close icon. endTm therefore follows the view: blank or
            // whitespace-only text stores null, otherwise the trimmed text is stored.
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                hotelParam.endTm = if (!TextUtils.isEmpty(s.toString().trim())) s.toString().trim() else null
                (findCachedView(R.id.leave_time_close_iv) as ImageView).visibility = if ((s?.length ?: 0) > 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        })

        (findCachedView(R.id.start_time_tv) as TextView).setSafeClickListener() {
            val targetTv = it as TextView
            val initDate: Date = targetTv.tag as Date? ?: Date()
            dateSelectHelper.setSelectDate(targetTv, initDate)
            dateSelectHelper.show()
        }

        (findCachedView(R.id.start_time_close_tv) as ImageView).setSafeClickListener {
            (findCachedView(R.id.start_time_tv) as TextView).text = null
        }
        (findCachedView(R.id.start_time_tv) as TextView).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Mirrors the leave-time watcher for startTm.
                hotelParam.startTm = if (!TextUtils.isEmpty(s.toString().trim())) s.toString().trim() else null
                (findCachedView(R.id.start_time_close_tv) as ImageView).visibility = if ((s?.length ?: 0) > 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        })

        //初始化入住/退房日期
        (findCachedView(R.id.start_time_tv) as TextView).text = hotelParam.startTm
        (findCachedView(R.id.leave_time_tv) as TextView).text = hotelParam.endTm
    }

    /**
     * Runs from the picker callback. It stores the chosen Date in the target's tag so the next
     * open starts from it, then sets the formatted text, which fires that field's watcher and
     * updates startTm or endTm.
     */
    fun refreshDateViews() {
        dateSelectHelper.targetView?.tag = dateSelectHelper.selectData
        dateSelectHelper.targetView?.text = dateSelectHelper.formatDate()
    }

    /**
     * Any view other than the check-in one is treated as the check-out view; null or a code
     * outside 0 to 3 clears the text.
     */
    fun updateStatusText(targetTv: TextView) {
        val isCheckIn = targetTv == findCachedView(R.id.check_in_status_tv)
        val status: Int? = if (isCheckIn) hotelParam.status else hotelParam.checkOutStatus
        targetTv.text = when (status) {
            0 -> "待审批"
            1 -> "审核通过"
            2 -> "驳回"
            3 -> "作废"
            else -> null
        }
    }

    /**
     * Reverses updateStatusText by parsing the label the picker has just written. For the check-in
     * view, each known label also clears the check-out status in both the view and the param. Only
     * the second label shows the check-out row: picking it sets status 1 and leaves checkOutStatus
     * null until the second picker is used.
     */
    fun saveStatusSelection(targetTv: TextView) {
        val selectedName = targetTv.text.toString()
        if (targetTv == findCachedView(R.id.check_in_status_tv)) {
            hotelParam.status = when (selectedName) {
                "待审批" -> {
                    (findCachedView(R.id.check_out_audit_type_ll) as LinearLayout).visibility = View.GONE // 待审批 → 隐藏二级
                    (findCachedView(R.id.check_out_status_tv) as TextView).text = null // 重置二级
                    hotelParam.checkOutStatus = null
                    0
                }
                "审核通过" -> {
                    (findCachedView(R.id.check_out_audit_type_ll) as LinearLayout).visibility = View.VISIBLE // 审核通过 → 显示二级
                    (findCachedView(R.id.check_out_status_tv) as TextView).text = null // 重置二级
                    hotelParam.checkOutStatus = null
                    1
                }
                "驳回" -> {
                    (findCachedView(R.id.check_out_audit_type_ll) as LinearLayout).visibility = View.GONE // 驳回 → 隐藏并重置
                    (findCachedView(R.id.check_out_status_tv) as TextView).text = null
                    hotelParam.checkOutStatus = null
                    2
                }
                "作废" -> {
                    (findCachedView(R.id.check_out_audit_type_ll) as LinearLayout).visibility = View.GONE // 作废 → 隐藏并重置
                    (findCachedView(R.id.check_out_status_tv) as TextView).text = null
                    hotelParam.checkOutStatus = null
                    3
                }
                else -> null
            }
        } else if (targetTv == findCachedView(R.id.check_out_status_tv)) {
            // A check-out choice changes only checkOutStatus.
            hotelParam.checkOutStatus = when (selectedName) {
                "待审批" -> 0
                "审核通过" -> 1
                "驳回" -> 2
                "作废" -> 3
                else -> null
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.clear_filter_bt -> {// 清空筛选条件
                (findCachedView(R.id.apply_type_tv) as TextView).text = null
                // Both type fields are cleared, since the label may come from either one.
                hotelParam.type = null
                hotelParam.checkOutType = null

                (findCachedView(R.id.check_in_status_tv) as TextView).text = null
                hotelParam.status = null

                (findCachedView(R.id.check_out_status_tv) as TextView).text = null
                hotelParam.checkOutStatus = null
                (findCachedView(R.id.check_out_audit_type_ll) as LinearLayout).visibility = View.GONE

                (findCachedView(R.id.start_time_tv) as TextView).text = null
                hotelParam.startTm = null

                (findCachedView(R.id.leave_time_tv) as TextView).text = null
                hotelParam.endTm = null

                //关闭并返回结果
                val intent = Intent()
                // Unlike the query branch, this result intent carries no "data" extra.
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }

            // Returns the same hotelParam instance the listeners edited, put under "data".
            R.id.query_filter_bt -> {// 查询筛选结果
                val intent = Intent().apply {
                    putExtra("data", hotelParam)
                }
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }

            // Both audit rows share this branch; the row id decides which status view the picker
            // edits.
            R.id.check_in_audit_type_ll, R.id.check_out_audit_type_ll ->
                (if (v.id == R.id.check_in_audit_type_ll) findCachedView(R.id.check_in_status_tv) as TextView
                else findCachedView(R.id.check_out_status_tv) as TextView)
                    .let { targetTv ->
                        if (hotelParam.checkOutType == 4 && targetTv == findCachedView(R.id.check_in_status_tv)) {
                            // With checkOutType 4, the check-in status stays at the 1 set by the
                            // type picker, so only the check-out picker may open.
                            AppFacade.showCenteredMessage(activity, "退宿类型不能修改入住审批状态") // 提示不可修改
                        } else {
                            // The current text preselects an option. The text is set before
                            // saveStatusSelection runs because that method reads it back.
                            OptionPickerDialog(activity, targetTv.text.toString(), auditStatusNames,
                                    listener = { _, item ->
                                        targetTv.text = item.toString()
                                        saveStatusSelection(targetTv)
                                    }).show()
                        }
                    }
            R.id.apply_type_ll -> {
                (findCachedView(R.id.apply_type_tv) as TextView).let { targetTv ->
                    val curValue = targetTv.text.toString()

                    // Each pick first resets both type fields, so at most one of them is non-null
                    // afterward.
                    OptionPickerDialog(activity, curValue, typeNames, listener = { _, item ->
                        hotelParam.type = null
                        hotelParam.checkOutType = null
                        if (item.toString() == "常住") {
                            hotelParam.type = 1
                            // For the first three types, checkOutStatus is reset while status and
                            // the check-out row keep their current state.
                            hotelParam.checkOutStatus = null
                        } else if (item.toString() == "出差") {
                            hotelParam.type = 2
                            hotelParam.checkOutStatus = null
                        } else if (item.toString() == "招待房") {
                            hotelParam.type = 3
                            hotelParam.checkOutStatus = null
                        } else if (item.toString() == "退宿") {
                            // The last type forces check-in status 1, shows the check-out row and
                            // sets the matching label directly, without going through
                            // saveStatusSelection, so checkOutStatus keeps its previous value.
                            hotelParam.checkOutType = 4
                            hotelParam.status = 1
                            (findCachedView(R.id.check_out_audit_type_ll) as LinearLayout).visibility = View.VISIBLE
                            (findCachedView(R.id.check_in_status_tv) as TextView).text = "审核通过"
                        }
                        targetTv.text = item.toString()
                    }).show()
                }
            }
        }
    }

    /**
     * Maps view ids to looked-up views for the current view tree.
     */
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
    
    /**
     * 封装 findViewById，使用键值对存储视图
     * @param id 视图 ID
     * @return 视图或者 null
     */
    fun findCachedView(id: Int):View? {
        // getOrPut treats a stored null as absent, so an id not found while view is null is looked
        // up again on the next call instead of staying null.
        return viewCache.getOrPut(id) { 
            // 在 Fragment 中需要通过 view 对象来查找控件
            view?.findViewById(id)
        }
    }
    
    /**
     * 清除视图缓存
     */
    fun clearViewCache() {
        viewCache.clear()
    }
    
    // 确保在 onDestroyView 中清除缓存
    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed tree; without this, a recreated view would keep
        // resolving to the old instances.
        clearViewCache() // 清除缓存
    }
}
