/*
 * Edits a login-statistics filter (StaticsParam) received from the caller and hands it back as the
 * activity result. The companion start opens this screen through the caller's launcher, with the
 * filter in the "data" extra. initViews unpacks the filter, fills each field's text and routes
 * clicks to onClick and to a shared date picker. Company and department lists are fetched through
 * basicPresenter and handled in onSuccess by action name. Department and login-device choices go
 * to DepartmentSelectActivity and come back through resultLauncher. filterData is the one shared
 * state: pickers, text watchers and result callbacks all write into it, and the query button sends
 * it back.
 */
package com.lk.produce.login.statistics

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.picker.DatePickerHelper
import app.picker.OptionPickerDialog
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.core.BasicPresenter
import com.lk.produce.function.clock.detailclock.entity.ClockDepartMent
import com.lk.produce.login.Invitation.entity.CompanyEntity
import com.lk.produce.login.Invitation.entity.CompanyParams
import com.lk.produce.login.entity.DepartBean
import com.lk.produce.login.entity.StaticsParam
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener
import app.common2.AppFacade
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.SimpleTextWatcher
import app.common2.setSafeClickListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Implements View.OnClickListener so that every filter control shares the single onClick
 * dispatcher.
 */
class LoginLogisticsFilterActivity : BaseMvpActivity<BasePresenter>(), View.OnClickListener {
    /**
     * This presenter is separate from the generic MVP presenter and is bound to this view in
     * initViews; onSuccess tells its responses apart by action string.
     */
    private val basicPresenter = BasicPresenter()
    /**
     * Set in initViews from the launching intent, or to a fresh StaticsParam if none arrived;
     * every picker, watcher and button reads or writes this object.
     */
    private lateinit var filterData: StaticsParam
    /**
     * Used only to parse stored start and end times when the date picker reopens; a value in
     * another format falls back to today in the catch blocks.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Created as a property initializer so it is registered before the activity starts, as the
     * Activity Result API requires; it receives the list chosen in DepartmentSelectActivity.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val data = it.data?.getSerializableExtra("data")
                if (data is List<*>) {
                    // The cast to DepartBean is unchecked; each entry's content becomes a display
                    // name, and its id goes into the id list kept beside it.
                    val departs = data as List<DepartBean>
                    // type 1 comes back from the login device picker, anything else from the department picker
                    if (it.data?.getIntExtra("type", 0) == 1) {
                        // Both lists are replaced, not merged, so the returned selection fully
                        // overrides the old one; for example, returning ids 1 and 3 leaves
                        // loginTypeList = [1, 3].
                        filterData.localLoginTypeList = mutableListOf()
                        filterData.loginTypeList = mutableListOf()
                        departs.forEach {
                            filterData.localLoginTypeList?.add(it.content)
                            filterData.loginTypeList?.add(it.id)
                        }
                        findViewById<TextView>(R.id.login_device_tv).text =
                            (filterData.localLoginTypeList?.joinToString(","))
                    } else {
                        // Same replace-not-merge rule for departments, which keeps localDeptList
                        // and deptIdList index-aligned.
                        filterData.localDeptList = mutableListOf()
                        filterData.deptIdList = mutableListOf()
                        departs.forEach {
                            filterData.localDeptList?.add(it.content)
                            filterData.deptIdList?.add(it.id)
                        }
                        findViewById<TextView>(R.id.department_tv).text =
                            (filterData.localDeptList?.joinToString(","))
                    }
                }
            }
        }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_filter
    }

    companion object {
        /**
         * The filter goes in as the "data" extra, and initViews reads it back with
         * getParcelableExtra, so StaticsParam must stay Parcelable.
         */
        fun start(context: Context, resultLauncher: ActivityResultLauncher<Intent>, data: StaticsParam) {
            resultLauncher.launch(Intent(context, LoginLogisticsFilterActivity::class.java).apply {
                putExtra("data", data)
            })
        }
    }

    override fun initViews() {
        filterData = intent.getParcelableExtra("data") ?: StaticsParam()
        loadingDialog = LoadingDialog(this)
        basicPresenter.bindView(this)
        // noLogin: 2 = not logged in, 1 = logged in
        findViewById<TextView>(R.id.login_type_tv).text = when (filterData.noLogin) {
            1 -> "已登录"
            2 -> "未登录"
            else -> null
        }
        findViewById<TextView>(R.id.company_type_tv).text = filterData.localCompanyName
        findViewById<TextView>(R.id.department_tv).text =
            filterData.localDeptList?.joinToString(",")
        findViewById<TextView>(R.id.login_device_tv).text =
            filterData.localLoginTypeList?.joinToString(",")
        // initTimeViews installs the time watchers before it sets the initial text, so the close
        // icons match the restored values.
        initTimeViews()
        findViewById<TextView>(R.id.company_type_tv).setSafeClickListener(
            this
        )
        findViewById<TextView>(R.id.department_tv).setSafeClickListener(
            this
        )
        findViewById<TextView>(R.id.login_device_tv).setSafeClickListener(
            this
        )
        findViewById<Button>(R.id.query_filter_bt).setSafeClickListener(
            this
        )
        findViewById<Button>(R.id.clear_filter_bt).setSafeClickListener(
            this
        )
        findViewById<TextView>(R.id.login_type_tv).setSafeClickListener(
            this
        )
        // One helper serves both date fields: setSelectDate records which TextView to fill, and
        // this callback writes the formatted date there. That write fires the field's watcher,
        // which updates filterData. Selectable dates run up to 100 years from today.
        dateSelectHelper = DatePickerHelper(
            this, selectData = Date(), endData = Calendar.getInstance().run {
                time = Date()
                add(Calendar.YEAR, 100)
                time
            }
        ) { _, _, _ -> dateSelectHelper.targetView?.text = dateSelectHelper.formatDate() }
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    /**
     * Holds the departments from the first successful fetch; onClick calls the presenter only
     * while this list is empty.
     */
    private val clockDepartments: MutableList<ClockDepartMent> = mutableListOf()
    private lateinit var dateSelectHelper: DatePickerHelper
    private fun initTimeViews() {
        findViewById<TextView>(R.id.start_time_tv).setSafeClickListener {
            // parse(null) throws when no start time is stored, so the catch falls back to today,
            // as it also does for text not in yyyy-MM-dd form.
            val dateTime = try {
                dateFormat.parse(filterData.startTm) ?: Date()
            } catch (e: Exception) {
                e.printStackTrace()
                Date()
            }
            dateSelectHelper.setSelectDate(it as TextView, dateTime)
            dateSelectHelper.show()
        }
        // Clearing the text also fires the watcher, which nulls startTm and hides this icon; the
        // explicit assignment repeats that.
        findViewById<ImageView>(R.id.start_time_close_tv).setSafeClickListener {
            findViewById<TextView>(R.id.start_time_tv).text = null
            filterData.startTm = null
        }
        findViewById<TextView>(R.id.start_time_tv).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                // Blank or whitespace-only text is stored as null rather than as an empty string.
                filterData.startTm = editable.toString().trim().let {
                    if (!TextUtils.isEmpty(it)) {
                        it
                    } else {
                        null
                    }
                }
                // The icon is hidden whenever the field is empty, for example after the close icon
                // or the clear button.
                findViewById<ImageView>(R.id.start_time_close_tv).visibility =
                    if ((editable?.length ?: 0) <= 0) View.GONE else View.VISIBLE
            }
        })
        // Mirrors the start field, but reads and writes endTm.
        findViewById<TextView>(R.id.leave_time_tv).setSafeClickListener {
            val dateTime = try {
                dateFormat.parse(filterData.endTm) ?: Date()
            } catch (e: Exception) {
                e.printStackTrace()
                Date()
            }
            dateSelectHelper.setSelectDate(it as TextView, dateTime)
            dateSelectHelper.show()
        }
        findViewById<ImageView>(R.id.leave_time_close_iv).setSafeClickListener {
            findViewById<TextView>(R.id.leave_time_tv).text = null
            filterData.endTm = null
        }
        findViewById<TextView>(R.id.leave_time_tv).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                filterData.endTm = editable.toString().trim().let {
                    if (!TextUtils.isEmpty(it)) {
                        it
                    } else {
                        null
                    }
                }
                findViewById<ImageView>(R.id.leave_time_close_iv).visibility =
                    if ((editable?.length ?: 0) <= 0) View.GONE else View.VISIBLE
            }
        })
        // Setting the restored values here runs the watchers just installed, which show or hide
        // the close icons.
        findViewById<TextView>(R.id.start_time_tv).text = filterData.startTm
        findViewById<TextView>(R.id.leave_time_tv).text = filterData.endTm
    }

    private fun showLoginDevicePicker() {
        // Builds the fixed device list with ids equal to position plus one (first entry 1, last
        // entry 7). The trailing 1 is the type that the result callback routes to the login-device
        // fields.
        DepartmentSelectActivity.start(this@LoginLogisticsFilterActivity,
            resultLauncher,
            listOf("pc端", "小程序", "ios", "android", "桌面", "iOSPad", "AndroidPad").mapIndexed { index, name ->
                DepartBean(name, index + 1)
            }.toCollection(ArrayList()).also {
                // Entries whose id is already in loginTypeList are preselected.
                filterData.loginTypeList?.forEach { selectedId ->
                    it.forEach { bean ->
                        if (bean.id == selectedId) {
                            bean.isSelected = true
                        }
                    }
                }
            },
            1
        )
    }

    private fun showDepartmentPicker() {
        // Departments come from the cached clockDepartments, keyed by deptId, and those already in
        // deptIdList are preselected. The trailing 0 lands in the callback's department branch.
        DepartmentSelectActivity.start(this@LoginLogisticsFilterActivity,
            resultLauncher,
            clockDepartments.map {
                DepartBean(it.name, it.deptId)
            }.toCollection(ArrayList()).also {
                filterData.deptIdList?.forEach { selectedId ->
                    it.forEach { bean ->
                        if (bean.id == selectedId) {
                            bean.isSelected = true
                        }
                    }
                }
            },
            0
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.query_filter_bt -> {
                // Time values are copied from the visible text at submit time, so an empty field
                // is sent as an empty string here rather than the null the watcher stored.
                setResult(Activity.RESULT_OK, Intent().also {
                    filterData.startTm = findViewById<TextView>(R.id.start_time_tv).text.toString()
                    filterData.endTm = findViewById<TextView>(R.id.leave_time_tv).text.toString()
                    it.putExtra("data", filterData)
                })
                finish()
            }
            R.id.clear_filter_bt -> {
                // Reset clears both the display text and the backing values; clearing the time
                // fields relies on their watchers to null startTm and endTm.
                findViewById<TextView>(R.id.login_type_tv).text = null
                filterData.noLogin = null
                findViewById<TextView>(R.id.company_type_tv).text = null
                filterData.localCompanyName = null
                filterData.companyId = null
                findViewById<TextView>(R.id.department_tv).text = null
                filterData.deptIdList = null
                filterData.localDeptList = null
                findViewById<TextView>(R.id.login_device_tv).text = null
                filterData.loginTypeList = null
                filterData.localLoginTypeList = null
                findViewById<TextView>(R.id.start_time_tv).text = null
                findViewById<TextView>(R.id.leave_time_tv).text = null
                // Returns RESULT_OK with no data Intent, so the caller gets a successful result
                // that carries no filter object.
                setResult(RESULT_OK)
                finish()
            }
            R.id.login_type_tv -> {
                // The current text is passed as the initial selection. Picking the option equal to
                // "未登录" stores 2, and any other option stores 1.
                OptionPickerDialog(
                    this@LoginLogisticsFilterActivity,
                    (v as TextView).text.toString(),
                    listOf("未登录", "已登录")
                ) { _, item ->
                    val name = item.toString()
                    findViewById<TextView>(R.id.login_type_tv).text = name
                    filterData.noLogin = if (name == "未登录") 2 else 1
                }.show()
            }
            R.id.company_type_tv -> {
                // Requests page 1 with size 1000, so a single call covers up to 1000 companies;
                // the picker opens later, in onSuccess.
                val companyParams = CompanyParams()
                companyParams.pageNum = 1
                companyParams.pageSize = 1000
                showLoading()
                basicPresenter.getCompanyList(companyParams)
            }
            R.id.department_tv -> {
                // Departments are fetched once; later taps reuse the cache and open the picker
                // directly.
                if (ListUtils.isEmpty(clockDepartments)) {
                    showLoading()
                    basicPresenter.getDepartments()
                } else {
                    showDepartmentPicker()
                }
            }
            R.id.login_device_tv -> showLoginDevicePicker()
        }
    }

    /**
     * Dispatches presenter responses by action string; results of other types or actions get only
     * the base-class handling.
     */
    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            if (result.action == "company-list-success") {
                // A null or non-list payload ends handling silently, and the cast of the elements
                // is unchecked.
                val companies = result.data as? MutableList<CompanyEntity> ?: return
                if (ListUtils.isEmpty(companies)) {
                    AppFacade.showMessageRes(null, R.string.no_enterprise)
                } else {
                    OptionPickerDialog(this, findViewById<TextView>(R.id.company_type_tv).text.toString(), companies.map { it.companyName },
                        OnOptionPickedListener { position, name ->
                            filterData.localCompanyName = name as? String
                            // position indexes the same list the names came from, and getOrNull
                            // leaves companyId null if the position is out of range.
                            filterData.companyId = companies.getOrNull(position)?.id
                            findViewById<TextView>(R.id.company_type_tv).text = filterData.localCompanyName
                        }).show()
                }
            } else if (result.action == "clock-depart-success") {
                val data = result.data
                if (data is MutableList<*>) {
                    // The cache is replaced, not appended to, before the picker opens on the new
                    // list.
                    clockDepartments.clear()
                    clockDepartments.addAll(data as List<ClockDepartMent>)
                    showDepartmentPicker()
                }
            }
        }
    }

}
