/*
 * Shows one month's attendance summary for the logged-in user and lets the employee confirm it.
 * The month starts as the previous calendar month, and picking another month from the date dialog
 * reloads through CheckingPresenter. The presenter returns the first record for that month,
 * wrapped in an ApiResponse tagged "check-success". onSuccess fills every field from that record,
 * or resets the fields to dashes when there is none, and sets up the status button from the record
 * status. Pressing the button sends status 1 for the current record id, and a true Boolean reply
 * switches the button to its disabled, confirmed state.
 */
package com.lk.produce.function.checking

import android.annotation.SuppressLint
import android.view.View
import app.common2.setFontText
import app.common2.formatAmountPrecision
import app.picker.DatePickerHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.checking.entity.CheckingEntity
import com.lk.produce.function.checking.entity.CheckingParams
import com.lk.produce.function.checking.entity.CheckingStatusParams
import kotlinx.android.synthetic.main.activity_checking.*
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import java.util.Calendar

class CheckingActivity : BaseMvpActivity<BasePresenter>() {
    /**
     * checkingId and status hold the id and status of the last loaded record. The button's click
     * handler reads checkingId when it is clicked rather than capturing a value at setup.
     */
    private var checkingId = 0
    private var status = 0
    private lateinit var dateDialogHelper: DatePickerHelper
    /**
     * selectedDate is the year-month string sent as the query date and shown on bt_date.
     */
    private var selectedDate: String = ""
    override fun getLayoutId(): Int =  R.layout.activity_checking
    override fun initViews() {
        // 获取上个月的日期
        val calendar = Calendar.getInstance().apply {
            add(Calendar.MONTH, -1) // 将月份减一
        }

        // 格式化日期
        selectedDate = "${calendar.get(Calendar.YEAR)}-${DatePickerHelper.pad(calendar.get(Calendar.MONTH) + 1)}"
        bt_date.text = selectedDate

        // 初始化日期选择器
        dateDialogHelper = DatePickerHelper(
            context = this,
            mode = 1,
            selectData = calendar.time
        ){ year, month, day ->
            selectedDate = "$year-${DatePickerHelper.pad(month)}"
            bt_date.text = selectedDate
            loadAttendance()
        }

        bt_date.setOnClickListener {
            dateDialogHelper.show()
        }

        // 加载头像
        Glide.with(this)
            .load(LoginHelper.headIcon)
            .placeholder(R.drawable.ic_default_avatar)
            .transform(CenterCrop(), RoundedCorners(resources.getDimensionPixelSize(R.dimen.mine_logo_radius)))
            .into(mine_logo)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    /**
     * The first load uses the default month that initViews stored in selectedDate.
     */
    override fun initData() {
        loadAttendance()
    }

    override fun createPresenter(): BasePresenter {
        return CheckingPresenter()
    }
    /**
     * Always requests only the first page of 20, and the presenter then uses just the first record
     * of that page.
     */
    private fun loadAttendance() {
        (getPresenter() as CheckingPresenter).loadAttendance(CheckingParams().apply {
            date = selectedDate
            pageSize = 20
            pageNum = 1
        })
    }
    @SuppressLint("SetTextI18n")
    override fun onSuccess(result: Any) {
        when (result) {
            is ApiResponse<*> -> {
                if(result.tag == "check-success"){
                    val entity = result.data as? CheckingEntity
                    if (entity != null) {
                        ll_status.visibility = View.VISIBLE
                        tv_name.text = entity.name
                        tv_department.text = entity.department
                        tv_position.text = entity.position
                        // Numeric totals go through formatAmountPrecision(true) before display.
                        // The count and hour fields here use setFontText, while the leave fields
                        // below append the hour unit text.
                        tv_required_attendance_hours_accounting_hours.setFontText(true,entity.requiredAttendanceHours.formatAmountPrecision(true))
                        tv_accounting_hours.setFontText(true,entity.accountingHours.formatAmountPrecision(true))
                        real_cal_time_tv.setFontText(true,entity.actualClockingHours.formatAmountPrecision(true))
                        tv_replacement_cards_number.setFontText(true,entity.replacementCardsNumber.formatAmountPrecision(true))
                        tv_missing_cards_number.setFontText(true,entity.missingCardsNumber.formatAmountPrecision(true))
                        queka_weibuka_tv.setFontText(true,entity.noReplacementCardsNumber.formatAmountPrecision(true))

                        tv_personal_leave_hour.text = "${entity.personalLeaveHour.formatAmountPrecision(true)} ${getString(R.string.tv_hour)}"
                        tv_sick_hour.text = "${entity.sickHour.formatAmountPrecision(true)} ${getString(R.string.tv_hour)}"
                        tv_absence_hours.text = "${entity.absenceHours.formatAmountPrecision(true)} ${getString(R.string.tv_hour)}"
                        // A null or empty beingLateTimes shows as 0, so the late line reads as
                        // zero times followed by the formatted late minutes.
                        tv_being_late_ninute.text = "${entity.beingLateTimes.orEmpty().ifEmpty { 0 }}次共${entity.beingLateNinute.formatAmountPrecision(true)}${getString(R.string.tv_munite)}"
                        tv_other_paid_vacation_hours.text = "${entity.otherPaidVacationHours.formatAmountPrecision(true)} ${getString(R.string.tv_hour)}"
                        tv_statutory_holiday_hours.text = "${entity.statutoryHolidayHours.formatAmountPrecision(true)} ${getString(R.string.tv_hour)}"
                        nianjia_tv.text = "${entity.annualLeaveHours.formatAmountPrecision(true)} ${getString(R.string.tv_hour)}"
                        quanqinjiang_tv.text = "${entity.attendanceAward.formatAmountPrecision(true)} ${getString(R.string.tv_)}"
                        tv_remaining_repairable_hours.text = "${entity.lastMonthRemainVacationHours.formatAmountPrecision(true)} ${getString(R.string.tv_hour)}"
                        tv_this_month_use_vacation_hours.text = "${entity.thisMonthUseVacationHours.formatAmountPrecision(true)} ${getString(R.string.tv_hour)}"
                        tv_this_month_add_off_tm.text = "${entity.thisMonthAddOffTm.formatAmountPrecision(true)} ${getString(R.string.tv_hour)}"
                        tv_until_this_month_avai_off_tm.text = "${entity.untilThisMonthAvaiOffTm.formatAmountPrecision(true)} ${getString(R.string.tv_hour)}"
                        // The remark falls back to "-" when it is null or empty.
                        remark_tv.text = entity.remark.orEmpty().ifEmpty { "-" }
                        checkingId = entity.id
                        status = entity.status
                        // Status 0 means not yet confirmed: the button is enabled and sends status
                        // 1 for this record. Status 1 disables the button and shows the confirmed
                        // text. Any other status leaves the button as it was.
                        if (status == 0) {
                            bt_status.isEnabled = true
                            bt_status.text = getString(R.string.employee_statement_button)
                            bt_status.setOnClickListener{
                                val params = CheckingStatusParams()
                                params.id = checkingId
                                params.status = 1
                                (getPresenter() as CheckingPresenter).updateAttendanceStatus(params)
                            }
                        }else if (status == 1) {
                            bt_status.text = getString(R.string.employee_has_statement_button)
                            bt_status.isEnabled = false
                        }
                    }else {
                        // With no record, the status area is hidden and every field is reset to
                        // "-", keeping the units where the filled state shows them, so values from
                        // a previous month do not remain on screen.
                        ll_status.visibility = View.GONE
                        tv_name.text = "-"
                        tv_department.text = "-"
                        tv_position.text = "-"
                        tv_required_attendance_hours_accounting_hours.text = "-"
                        tv_accounting_hours.text = "-"
                        tv_replacement_cards_number.text = "-"
                        tv_missing_cards_number.text = "-"
                        queka_weibuka_tv.text = "-"
                        quanqinjiang_tv.text = "-${getString(R.string.tv_)}"
                        tv_absence_hours.text = "-${getString(R.string.tv_hour)}"
                        tv_being_late_ninute.text = "-${getString(R.string.tv_munite)}"
                        tv_sick_hour.text = "-${getString(R.string.tv_hour)}"
                        tv_personal_leave_hour.text = "-${getString(R.string.tv_hour)}"
                        tv_other_paid_vacation_hours.text = "-${getString(R.string.tv_hour)}"
                        tv_statutory_holiday_hours.text = "-${getString(R.string.tv_hour)}"
                        tv_this_month_use_vacation_hours.text = "-${getString(R.string.tv_hour)}"
                        tv_this_month_add_off_tm.text = "-${getString(R.string.tv_hour)}"
                        tv_until_this_month_avai_off_tm.text = "-${getString(R.string.tv_hour)}"
                        tv_remaining_repairable_hours.text = "-${getString(R.string.tv_hour)}"
                        real_cal_time_tv.text = "-"
                        nianjia_tv.text = "-${getString(R.string.tv_hour)}"
                        remark_tv.text = "-"
                    }
                }
            }
            is Boolean -> {
                // A true reply switches the button to the confirmed state without reloading. False
                // leaves the button unchanged.
                if(result){
                    bt_status.text = getString(R.string.employee_has_statement_button)
                    bt_status.isEnabled = false
                }
            }
        }

    }
    /**
     * Errors from either request are ignored, so the screen keeps whatever it last showed.
     */
    override fun onError(result: Any?) {
    }
}
