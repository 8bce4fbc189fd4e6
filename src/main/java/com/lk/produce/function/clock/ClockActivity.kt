/*
 * Shows one day's attendance summary. initData sets the selected day to today, wires up the views
 * and asks ClockPresenter for counts. onSuccess then fills the gauge, the counters and five name
 * lists from the returned ClockEntity. Picking another day rewrites selectedDate, refreshes the
 * date button and fetches again, so each request and each detail screen uses whatever selectedDate
 * holds at that moment. selectedDate is lateinit and is first set in initData, so nothing that
 * reads it may run before initData.
 */
package com.lk.produce.function.clock

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.picker.DatePickerHelper
import com.jaeger.library.StatusBarUtil
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.clock.adapter.AbsentAdapter
import com.lk.produce.function.clock.detailclock.DetailActivity
import com.lk.produce.function.clock.entity.ClockEntity
import com.lk.produce.function.clock.entity.ClockParams
import com.lk.produce.function.clock.entity.TestEntity
import java.util.Calendar
import java.util.Date

class ClockActivity : BaseMvpActivity<BasePresenter>(), View.OnClickListener {
    override fun initViews() {
        // Alpha 0 makes the status bar fully transparent over the content, and light mode switches
        // the bar's icons to dark so they stay visible on a light background.
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    /**
     * This is the day used for every request and every detail screen, built as year-month-day with
     * the month and day passed through DatePickerHelper.pad. Reading it before initData or a
     * picker callback assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var selectedDate: String
    
    // DatePickerHelper 实例
    private val initialDate: Date = Date()
    /**
     * The picker is built during construction with initialDate preselected. Its callback stores
     * the picked day in selectedDate before updateDateText and loadClockData run, so the new
     * request already carries the new date.
     */
    private val datePicker = DatePickerHelper(
        context = this,
        mode = 0,
        selectData = initialDate,
        listener = { year, month, day ->
            // 时间选择回调
            selectedDate = year.toString() + "-" + DatePickerHelper.pad(month) + "-" +  DatePickerHelper.pad(day)
            updateDateText()
            loadClockData()
        }
    )

    override fun initData() {
        // 根据initialDate（当前时间）设置默认的 selectedDate
        val calendar = Calendar.getInstance()
        calendar.time = initialDate
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so March comes back as 2 and the +1 gives 3, which
        // matches the day number taken from DAY_OF_MONTH.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        selectedDate = "$year-${DatePickerHelper.pad(month)}-${DatePickerHelper.pad(day)}"
        
        // 显示默认日期
        val btDate = findViewById<TextView>(R.id.bt_date)
        // The button is filled directly here, while later changes go through updateDateText, which
        // formats via the picker instead.
        btDate.text = selectedDate
        
        val rvOutPeperNumber: RecyclerView = findViewById(R.id.rv_outPeperNumber)
        val rvWorkHomeNumber: RecyclerView = findViewById(R.id.rv_workHomeNumber)
        val rvOffWorkNumber: RecyclerView = findViewById(R.id.rv_offWorkNumber)
        val rvAbsentNumber: RecyclerView = findViewById(R.id.rv_absentNumber)
        val rvBusinessTripNumber: RecyclerView = findViewById(R.id.rv_businessTripNumber)
        val recyclerViews = arrayOf(
            rvOutPeperNumber,
            rvWorkHomeNumber,
            rvOffWorkNumber,
            rvAbsentNumber,
            rvBusinessTripNumber
        )
        // Each of the five name lists gets the same setup before onSuccess attaches any adapter.
        for (recyclerView in recyclerViews) {
            setupRecyclerView(recyclerView)
        }
        findViewById<TextView>(R.id.tv_detail).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_laterArrivalNumber).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_earlyLeaverNumber).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_lackingCardNumber).setOnClickListener(this)
        
        // 点击时间选择按钮
        btDate.setOnClickListener {
            datePicker.show()
        }
        
        // The first fetch runs only after selectedDate has been set, because loadClockData reads
        // it.
        loadClockData()
    }
    
    override fun createPresenter(): BasePresenter {
        return ClockPresenter()
    }
    
    override fun getLayoutId(): Int {
        return R.layout.activity_attendance
    }

    fun setupRecyclerView(recyclerView: RecyclerView) {
        // FlexboxLayoutManager lays the name items out in rows that wrap onto the next line
        // instead of a single column. Turning nested scrolling off keeps each list from taking
        // scroll gestures for itself.
        recyclerView.layoutManager = FlexboxLayoutManager(this)
        recyclerView.isNestedScrollingEnabled = false
    }

    fun loadClockData() {
        // The cast below holds because createPresenter returns a ClockPresenter. The result
        // arrives later through onSuccess or onError, not as a return value.
        val clockParams = ClockParams(
            selectedDate
        )
        (getPresenter() as ClockPresenter).fetchClockCount(clockParams)
    }
    
    // 更新日期显示
    fun updateDateText() {
        val btDate = findViewById<TextView>(R.id.bt_date)
        // The text comes from the picker's own formatting rather than from selectedDate.
        btDate.text = datePicker.formatDate()
    }

    /**
     * Every branch passes selectedDate as the data extra. The three counter rows also pass a
     * stringlvcheckstate code of "2", "3" or "0" to DetailActivity, while tv_detail sends none.
     * Clicks from any other view are ignored by the return in the last branch.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.tv_detail) {
            val intent = Intent(
                this@ClockActivity,
                DetailActivity::class.java
            )
            intent.putExtra("title", "all详情")
            intent.putExtra("data", selectedDate)
            startActivity(intent)
        } else if (v.id == R.id.ll_laterArrivalNumber) {
            val intent = Intent(
                this@ClockActivity,
                DetailActivity::class.java
            )
            intent.putExtra("data", selectedDate)
            intent.putExtra("title", "迟到详情")
            intent.putExtra("stringlvcheckstate", "2")
            startActivity(intent)
        } else if (v.id == R.id.ll_earlyLeaverNumber) {
            val intent = Intent(
                this@ClockActivity,
                DetailActivity::class.java
            )
            intent.putExtra("data", selectedDate)
            intent.putExtra("title", "早退详情")
            intent.putExtra("stringlvcheckstate", "3")
            startActivity(intent)
        } else {
            if (v.id != R.id.ll_lackingCardNumber) return
            val intent = Intent(
                this@ClockActivity,
                DetailActivity::class.java
            )
            intent.putExtra("data", selectedDate)
            intent.putExtra("title", "缺卡详情")
            intent.putExtra("stringlvcheckstate", "0")
            startActivity(intent)
        }
    }

    /**
     * Anything that is not a ClockEntity, including null from a response without data, leaves the
     * screen as it was.
     */
    override fun onSuccess(data: Any?) {
        if (data is ClockEntity) {
            val clockResult: ClockEntity = data
            val semicircleview = findViewById<Semicircleview>(R.id.scview)
            // The gauge gets the normal count and the total of normal and erroneous records, so 18
            // normal and 2 erroneous gives it 18 and 20.
            semicircleview.setValues(
                clockResult.normalWorkNumber,
                clockResult.normalWorkNumber + clockResult.errorWorkNumber
            )
            findViewById<Semicircleview>(R.id.scview).startAnimation()
            findViewById<TextView>(R.id.tv_normalWorkNumber).setText(getString(R.string.kq_zcgzs__22) + clockResult.normalWorkNumber)
            findViewById<TextView>(R.id.tv_errorWorkNumber).setText(getString(R.string.discrepancy) + clockResult.errorWorkNumber)
            findViewById<TextView>(R.id.tv_laterArrivalNumber).text =
                clockResult.laterArrivalNumber.toString()
            findViewById<TextView>(R.id.tv_earlyLeaverNumber).text =
                clockResult.earlyLeaverNumber.toString()
            findViewById<TextView>(R.id.tv_lackingCardNumber).text =
                clockResult.lackingCardNumber.toString()

            // The section rule: a count of zero or less hides the section. Otherwise the section
            // is shown and, when its name list is non-null, each name is wrapped in a TestEntity
            // and a fresh AbsentAdapter replaces the list's adapter. With a positive count and a
            // null list, the section shows whatever adapter it already had from an earlier day.
            if (clockResult.outPeperNumber <= 0) {
                findViewById<LinearLayout>(R.id.lloutPeopleUsernames).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.lloutPeopleUsernames).setVisibility(View.VISIBLE)
                val outPeopleUsernames = clockResult.outPeopleUsernames
                if (outPeopleUsernames != null) {
                    val usernamesList: MutableList<TestEntity> = ArrayList<TestEntity>()
                    for (i in 0 until outPeopleUsernames.size) {
                        // Names keep the order in which the response lists them.
                        val testEntity = TestEntity(outPeopleUsernames[i])
                        usernamesList.add(testEntity)
                    }
                    val adapter = AbsentAdapter(R.layout.item_clock_usernames, usernamesList)
                    findViewById<RecyclerView>(R.id.rv_outPeperNumber).setAdapter(adapter)
                }
            }

            // The work-from-home, off-work, absent and business-trip sections repeat the same rule
            // with their own counts, layouts and lists.
            if (clockResult.workHomeNumber <= 0) {
                findViewById<LinearLayout>(R.id.llworkHomeNumber).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.llworkHomeNumber).setVisibility(View.VISIBLE)
                val workHomeUsernames = clockResult.workHomeUsernames
                if (workHomeUsernames != null) {
                    val usernamesList: MutableList<TestEntity> = ArrayList<TestEntity>()
                    for (i in 0 until workHomeUsernames.size) {
                        val testEntity = TestEntity(workHomeUsernames[i])
                        usernamesList.add(testEntity)
                    }
                    val adapter = AbsentAdapter(R.layout.item_clock_usernames, usernamesList)
                    findViewById<RecyclerView>(R.id.rv_workHomeNumber).setAdapter(adapter)
                }
            }

            if (clockResult.offWorkNumber <= 0) {
                findViewById<LinearLayout>(R.id.lloffWorkNumber).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.lloffWorkNumber).setVisibility(View.VISIBLE)
                val offWorkUsernames = clockResult.offWorkUsernames
                if (offWorkUsernames != null) {
                    val usernamesList: MutableList<TestEntity> = ArrayList<TestEntity>()
                    for (i in 0 until offWorkUsernames.size) {
                        val testEntity = TestEntity(offWorkUsernames[i])
                        usernamesList.add(testEntity)
                    }
                    val adapter = AbsentAdapter(R.layout.item_clock_usernames, usernamesList)
                    findViewById<RecyclerView>(R.id.rv_offWorkNumber).setAdapter(adapter)
                }
            }
            if (clockResult.absentNumber <= 0) {
                findViewById<LinearLayout>(R.id.llabsentNumber).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.llabsentNumber).setVisibility(View.VISIBLE)
                val absentUsernames = clockResult.absentUsernames
                if (absentUsernames != null) {
                    val usernamesList: MutableList<TestEntity> = ArrayList<TestEntity>()
                    for (i in 0 until absentUsernames.size) {
                        val testEntity = TestEntity(absentUsernames[i])
                        usernamesList.add(testEntity)
                    }
                    val adapter = AbsentAdapter(R.layout.item_clock_usernames, usernamesList)
                    findViewById<RecyclerView>(R.id.rv_absentNumber).setAdapter(adapter)
                }
            }
            if (clockResult.businessTripNumber <= 0) {
                findViewById<LinearLayout>(R.id.llbusinessTripNumber).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.llbusinessTripNumber).setVisibility(View.VISIBLE)
                val businessTripUsernames = clockResult.businessTripUsernames
                if (businessTripUsernames != null) {
                    val usernamesList: MutableList<TestEntity> = ArrayList<TestEntity>()
                    for (i in 0 until businessTripUsernames.size) {
                        val testEntity = TestEntity(businessTripUsernames[i])
                        usernamesList.add(testEntity)
                    }
                    val adapter = AbsentAdapter(R.layout.item_clock_usernames, usernamesList)
                    findViewById<RecyclerView>(R.id.rv_businessTripNumber).setAdapter(adapter)
                }
            }
        }
    }

    override fun onError(error: Any?) {
        
    }
}
