/*
 * Lets the user choose filters for meal applications (application type, meal type, and a start and
 * end time) and returns them to the calling activity as its result. The EatInfoParam passed under
 * the "data" argument seeds both the fields and filterParam. After that, picker callbacks and text
 * watchers on the time fields write each change into filterParam. Query returns filterParam under
 * the "data" extra, while clear empties it and returns RESULT_OK with an Intent that has no extra.
 * A single DatePickerHelper serves both time fields and fills whichever view it last targeted.
 */
package com.lk.produce.function.logistics.ui.filter

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.example.mvpcore.BaseMvpFragment
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.EatInfoParam
import app.common2.BaseApp
import app.common2.SimpleTextWatcher
import app.common2.setClickListener
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.eat_info_filter_layout.*
import app.picker.DatePickerHelper
import app.picker.OptionPickerDialog

/**
 * 用餐申请过滤
 */
class EatInfoFilterFragment : BaseMvpFragment<BasePresenter>(), View.OnClickListener {
    /**
     * Changed in place by the pickers and watchers; this same object is returned on query.
     */
    private lateinit var filterParam: EatInfoParam
    private lateinit var dateHelper: DatePickerHelper

    private val applyTypeItems: ArrayList<String> = arrayListOf(BaseApp.instance.getString(R.string.eat_order), BaseApp.instance.getString(R.string.eat_cancel))
    private val mealTypeItems: ArrayList<String> = arrayListOf("早", "中", "晚")

    override fun initView(view: View) {
        // With no argument, the fragment starts from a fresh EatInfoParam.
        filterParam = arguments?.getParcelable<EatInfoParam>("data") ?: EatInfoParam()

        // type 1 shows the order label and 2 shows the cancel label; any other value, null
        // included, leaves the field empty.
        apply_type_tv.text = when (filterParam.type) {
            1 -> applyTypeItems[0]
            2 -> applyTypeItems[1]
            else -> null
        }
        // mealType 1, 2 and 3 map to mealTypeItems in order, so 2 shows "中".
        eat_type_tv.text = when (filterParam.mealType) {
            1 -> mealTypeItems[0]
            2 -> mealTypeItems[1]
            3 -> mealTypeItems[2]
            else -> null
        }

        // Runs before dateHelper is assigned below; this works because the click listeners read
        // dateHelper only when tapped, after initView has finished.
        initDateListeners()
        val maxCalendar = Calendar.getInstance()
        maxCalendar.time = Date()
        // Dates can be picked up to 100 years ahead, and the picker starts at today.
        maxCalendar.add(Calendar.YEAR, 100)

        dateHelper = DatePickerHelper(
                activity,
                selectData = Date(),
                endData = maxCalendar.time,
                listener = { _, _, _ -> updateDateText() })

        apply_type_ll.setClickListener(this@EatInfoFilterFragment)
        eat_type_ll.setClickListener(this@EatInfoFilterFragment)

        clear_filter_bt.setClickListener(this@EatInfoFilterFragment)
        query_filter_bt.setClickListener(this@EatInfoFilterFragment)
    }

    private fun initDateListeners() {

        leave_time_tv.setClickListener { view ->
            val date = if (view.tag != null) view.tag as Date else Date()
            // setSelectDate records this TextView as the target that updateDateText later fills.
            dateHelper.setSelectDate(view as TextView, date)
            dateHelper.show()
        }
        leave_time_close_iv.setClickListener { _ ->
            leave_time_tv.text = null
        }
        leave_time_tv.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Blank or whitespace-only text becomes null, otherwise the trimmed text is kept,
                // so a cleared field drops the end time from the filter.
                filterParam.endTm = if (!TextUtils.isEmpty(s.toString().trim())) s.toString().trim() else null
                leave_time_close_iv.visibility = if (s?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }
        })

        start_time_tv.setClickListener { view ->
            val date = if (view.tag != null) view.tag as Date else Date()
            dateHelper.setSelectDate(view as TextView, date)
            dateHelper.show()
        }
        start_time_close_tv.setClickListener { _ ->
            start_time_tv.text = null
        }
        start_time_tv.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Same rule as endTm: the trimmed text, or null when blank.
                filterParam.startTm = if (!TextUtils.isEmpty(s.toString().trim())) s.toString().trim() else null
                start_time_close_tv.visibility = if (s?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }
        })

        // These are set after the watchers are attached, so the watchers run here as well and show
        // the close icons for times that came in with the arguments.
        start_time_tv.text = filterParam.startTm
        leave_time_tv.text = filterParam.endTm
    }

    private fun updateDateText() {
        dateHelper.targetView?.let {
            // The tag is stored first so the next opening of this field starts at the picked date;
            // setting the text then fires the field's watcher, which copies it into filterParam.
            it.tag = dateHelper.selectData
        }
        dateHelper.targetView?.text = dateHelper.formatDate()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.clear_filter_bt -> {
                apply_type_tv.text = null
                filterParam.type = null

                eat_type_tv.text = null
                filterParam.mealType = null

                start_time_tv.text = null
                filterParam.startTm = null

                leave_time_tv.text = null
                filterParam.endTm = null

                // The result Intent carries no "data" extra, so only RESULT_OK signals the cleared
                // filter.
                activity.setResult(Activity.RESULT_OK, Intent())
                activity.finish()
            }
            R.id.query_filter_bt -> {
                val intent = Intent()
                // Uses the same "data" key that initView reads its argument from.
                intent.putExtra("data", filterParam)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
            R.id.apply_type_ll -> {
                val currentType = apply_type_tv.text.toString()
                // The current text is passed in as the preselected option.
                OptionPickerDialog(activity, currentType, applyTypeItems) { _, item ->
                    filterParam.type = if (item.toString() == BaseApp.instance.getString(R.string.eat_cancel)) 2 else 1
                    apply_type_tv.text = item.toString()
                }.show()
            }
            R.id.eat_type_ll -> {
                val typeStr = eat_type_tv.text.toString()
                OptionPickerDialog(activity, typeStr, mealTypeItems) { _, item ->
                    filterParam.mealType = if (item.toString() == "晚") 3 else if (item.toString() == "中") 2 else 1
                    eat_type_tv.text = item.toString()
                }.show()
            }
        }
    }

    override fun createView(inflater: LayoutInflater): View = inflater.inflate(R.layout.eat_info_filter_layout, null)
}
