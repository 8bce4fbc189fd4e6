/*
 * Shows one hotel stay record. initData asks HotelPresenter to load the record by the id that
 * initViews read from the intent. onSuccess stores the returned HotelEntity and fills the screen
 * through bindDetail, which calls bindStatus and bindBedInfo; onError swaps the content for a
 * no-data placeholder instead. bindDetail also picks the button bar, owner edit or admin audit,
 * from the stay and check-out state, the logged-in user and the two Logistics checks. Edit and
 * audit screens share one result launcher, and an OK result from either is passed back to this
 * screen's caller before it closes.
 */
package com.lk.produce.function.logistics.ui.hotel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.logistics.entity.HotelEntity
import com.lk.produce.function.logistics.presenter.HotelPresenter
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener
import files.FileOpener
import mvp.ApiResponse
import mvp.MvpView
import com.jaeger.library.StatusBarUtil

class HotelDetailActivity : BaseMvpActivity<HotelPresenter>(), View.OnClickListener, MvpView {
    /**
     * Stays -1 when the launching intent has no "id" extra, and that value is still sent to the
     * presenter.
     */
    private var hotelId = -1
    /**
     * Assigned only in onSuccess, right before bindDetail. The click listeners that read it are
     * also set in bindDetail, so no click can reach onClick before it is loaded.
     */
    private lateinit var hotelInfo: HotelEntity

    /**
     * Shared by the audit and edit screens. When either finishes with RESULT_OK, this screen
     * returns RESULT_OK with its own launching intent and closes, so the result reaches whoever
     * opened it.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    override fun initViews() {
        // The key must match the one put in launch below.
        hotelId = intent.getIntExtra("id", -1)
        loadingDialog = LoadingDialog(this)
        loadingDialog.setDismissible(false)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
        SoftKeyboardAdjuster.attach(findViewById<View>(android.R.id.content))
    }

    override fun initData() {
        super.initData()
        // The result arrives asynchronously through onSuccess or onError.
        presenter.loadHotelDetail(hotelId)
    }

    /**
     * The check-in tag is always shown. The check-out row and tag appear only once a check-out
     * type exists, and then use checkOutStatus with the same status mapping.
     */
    private fun bindStatus() {
        (findViewById<View>(R.id.check_in_status_tv) as TextView).apply {
            bindStatusText(hotelInfo.status)
        }
        if (hotelInfo.checkOutType != null) {
            findViewById<LinearLayout>(R.id.check_out_status_ll).visibility = View.VISIBLE
            (findViewById<View>(R.id.check_out_status_tv) as TextView).apply {
                bindStatusText(hotelInfo.checkOutStatus)
            }
        } else {
            findViewById<LinearLayout>(R.id.check_out_status_ll).visibility = View.GONE
        }
    }

    /**
     * Nulls become empty strings, so the row is hidden only when all four parts are empty.
     * Otherwise every part gets a tag, empty ones included. For example, building "A", floor null,
     * room 302 and bed "" give four tags: "A" green, "" blue, "302" yellow, "" orange.
     */
    private fun bindBedInfo() {
        val areaInfo = listOf(
            hotelInfo.building ?: "",
            hotelInfo.floor?.toString() ?: "",
            hotelInfo.room?.toString() ?: "",
            hotelInfo.bed ?: ""
        )
        val noData = areaInfo.all { TextUtils.isEmpty(it) }
        findViewById<LinearLayout>(R.id.bed_info_ll).visibility =
            if (noData) View.GONE else View.VISIBLE
        if (findViewById<LinearLayout>(R.id.bed_info_ll).visibility != View.VISIBLE)
            return
        // One coloured tag per part: building, floor, room, bed
        areaInfo.forEachIndexed { index, element ->
            val tv = TextView(this)
            tv.text = element
            tv.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.list_small_text_size)
            )
            // addView gives tv LinearLayout layout params, which is why the cast further down
            // works. Reading layoutParams before this line would give null.
            findViewById<LinearLayout>(R.id.bed_info_container).addView(tv)
            // The colour comes from the position in the list, not from the value, so the order
            // building, floor, room, bed fixes which colour each part gets.
            when (index) {
                0 -> {
                    tv.background =
                        tv.context.resources.getDrawable(R.drawable.round_21_light_green)
                    tv.setTextColor(tv.context.getColor(R.color.green_006e08))
                }
                1 -> {
                    tv.background =
                        tv.context.resources.getDrawable(R.drawable.round_21_light_blue)
                    tv.setTextColor(tv.context.getColor(R.color.blue))
                }
                2 -> {
                    tv.background =
                        tv.context.resources.getDrawable(R.drawable.round_21_light_yellow)
                    tv.setTextColor(tv.context.getColor(R.color.yellow_ccae18))
                }
                else -> {
                    tv.background =
                        tv.context.resources.getDrawable(R.drawable.round_21_light_orange)
                    tv.setTextColor(tv.context.getColor(R.color.orange_ffa400))
                }
            }
            val padding = resources.getDimensionPixelSize(R.dimen.normal_padding)
            val verticalPadding = resources.getDimensionPixelSize(R.dimen.normal_padding_middle)
            tv.setPadding(padding, verticalPadding, padding, verticalPadding)
            (tv.layoutParams as LinearLayout.LayoutParams).apply {
                // Only tags after the first get a left margin, which spaces them apart without
                // indenting the row.
                if (index != 0) {
                    leftMargin = resources.getDimensionPixelSize(R.dimen.normal_margin_middle)
                }
                // The params are reassigned so the changed margin is applied to the view.
                tv.layoutParams = this
            }
        }
    }

    // 1 approved, 2 rejected, 3 voided, anything else pending
    private fun TextView.bindStatusText(status: Int) {
        // Each status sets its own background, text colour and label together.
        when (status) {
            1 -> {
                text = "审核通过"
                background = context.resources.getDrawable(R.drawable.round_21_light_blue)
                setTextColor(context.getColor(R.color.blue))
            }
            2 -> {
                background = context.resources.getDrawable(R.drawable.round_21_light_orange)
                text = "驳回"
                setTextColor(context.getColor(R.color.orange_ffa400))
            }
            3 -> {
                background = context.resources.getDrawable(R.drawable.round_21_light_red)
                text = "作废"
                setTextColor(context.getColor(R.color.red_d0000b))
            }
            else -> {
                background = context.resources.getDrawable(R.drawable.round_21_light_green)
                text = "待审核"
                setTextColor(context.getColor(R.color.green_006e08))
            }
        }
    }

    private fun bindDetail() {
        // The uploaded file row appears only for check-out type 4 with a non-empty path. Tapping
        // the path opens it with FileOpener.
        findViewById<LinearLayout>(R.id.upload_file_ll).visibility =
            if (hotelInfo.checkOutType == 4 && !hotelInfo.filePath.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (findViewById<LinearLayout>(R.id.upload_file_ll).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.file_path).apply {
                text = hotelInfo.filePath
                setSafeClickListener {
                    FileOpener.openFile(this@HotelDetailActivity, hotelInfo.filePath)
                }
            }
        }

        bindStatus()
        findViewById<TextView>(R.id.check_in_time_tv).apply {
            text = hotelInfo.checkInTm
        }
        findViewById<TextView>(R.id.check_in_reason_tv).apply {
            // Check-in reason, remark and instructions fall back to a placeholder text when empty.
            // The check-out fields below hide their whole row instead.
            val s = hotelInfo.approveReason ?: ""
            text = if (s.isEmpty()) "无" else s
        }
        findViewById<TextView>(R.id.check_in_remark_tv).apply {
            val s = hotelInfo.remark ?: ""
            text = if (s.isEmpty()) "无" else s
        }

        findViewById<LinearLayout>(R.id.checkout_out_time_ll).visibility =
            if (TextUtils.isEmpty(hotelInfo.checkOutTm)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.check_out_time_tv).apply {
            text = hotelInfo.checkOutTm
        }

        findViewById<LinearLayout>(R.id.check_out_reason_ll).visibility =
            if (TextUtils.isEmpty(hotelInfo.checkOutApproveReason)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.check_out_reason_tv).apply {
            text = hotelInfo.checkOutApproveReason
        }

        findViewById<LinearLayout>(R.id.check_out_remark_ll).visibility =
            if (TextUtils.isEmpty(hotelInfo.checkOutRemark)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.check_out_remark_tv).apply {
            text = hotelInfo.checkOutRemark
        }
        findViewById<TextView>(R.id.person_tv).apply {
            text = hotelInfo.user?.userName
        }
        findViewById<TextView>(R.id.person_num_tv).apply {
            text = hotelInfo.user?.userNumber
        }
        bindBedInfo()
        findViewById<TextView>(R.id.position_tv).apply {
            text = hotelInfo.user?.position
        }
        findViewById<TextView>(R.id.sex_tv).apply {
            // Sex codes other than 1 or 2, or a missing user, leave the text empty.
            text = when (hotelInfo.user?.sex) {
                1 -> "男"
                2 -> "女"
                else -> null
            }
        }
        findViewById<AppCompatTextView>(R.id.company_tv).apply {
            text = hotelInfo.user?.companyName
        }
        findViewById<AppCompatTextView>(R.id.department_tv).apply {
            text = hotelInfo.user?.departMent
        }
        findViewById<AppCompatTextView>(R.id.tel_tv).apply {
            text = hotelInfo.user?.userTel
        }
        findViewById<TextView>(R.id.receive_tv).apply {
            val instructions = hotelInfo.checkInInstructions ?: ""
            text = if (instructions.isEmpty()) "无" else instructions
        }
        findViewById<TextView>(R.id.creator_tv).apply {
            text = hotelInfo.creator
        }
        findViewById<TextView>(R.id.create_time_tv).apply {
            text = hotelInfo.createTm
        }
        findViewById<TextView>(R.id.modifier_tv).apply {
            text = hotelInfo.modifier
        }
        // The modifier and modify-time rows are hidden when empty, so a record that was never
        // modified shows only its creator and creation time.
        findViewById<LinearLayout>(R.id.modifier_ll).visibility =
            if (TextUtils.isEmpty(hotelInfo.modifier)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.modify_time_tv).apply {
            text = hotelInfo.modifyTm
        }
        findViewById<LinearLayout>(R.id.modify_time_ll).visibility =
            if (TextUtils.isEmpty(hotelInfo.modifyTm)) View.GONE else View.VISIBLE

        findViewById<LinearLayout>(R.id.upload_file_ll).visibility =
            if (hotelInfo.checkOutType == 4 && !TextUtils.isEmpty(hotelInfo.filePath)) View.VISIBLE else View.GONE
        // Both buttons route to onClick. Which one the user can see depends only on the bar
        // visibility chosen below.
        val reEditBtn = findViewById<TextView>(R.id.re_edit_btn).apply {
            setSafeClickListener(this@HotelDetailActivity)
        }
        findViewById<TextView>(R.id.audit_button).apply {
            setSafeClickListener(this@HotelDetailActivity)
        }
        // The record's owner gets the edit button; a logistics admin gets the audit buttons for pending records
        if (hotelInfo.checkOutType == null &&
            ((hotelInfo.status == 1 || hotelInfo.status == 2) && hotelInfo.userId == LoginHelper.userId) ||
            (hotelInfo.checkOutType == 4 && (hotelInfo.checkOutStatus == 2 || hotelInfo.checkOutStatus == 3) && hotelInfo.userId == LoginHelper.userId)
        ) {
            // For example, a record with no check-out and status 1 that belongs to the logged-in
            // user gets the check-out label. With status 2, or a type 4 check-out with status 2 or
            // 3, it keeps the re-edit label.
            reEditBtn.text = "重新编辑"
            if (hotelInfo.checkOutType == null && hotelInfo.status == 1) {
                reEditBtn.text = "去退宿"
            }
            findViewById<RelativeLayout>(R.id.button_opt_ll).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.submit_ll).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.audit_opt_ll).visibility = View.GONE
        } else if (hotelInfo.checkOutType == null &&
            hotelInfo.status == 0 &&
            PrimaryLogisticsCheck().isLogisticsAdmin()
            ||
            (hotelInfo.checkOutType == 4 && (hotelInfo.checkOutStatus == 0) && CheckOutLogisticsCheck().isLogisticsAdmin())
        ) {
            findViewById<RelativeLayout>(R.id.button_opt_ll).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.submit_ll).visibility = View.GONE
            findViewById<LinearLayout>(R.id.audit_opt_ll).visibility = View.VISIBLE
        }
    }

    override fun createPresenter(): HotelPresenter {
        return HotelPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hotel_detail
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.audit_button -> {
                // Both targets are opened through resultLauncher, so an OK result from them closes
                // this screen as well.
                HotelAuditActivity.start(this, hotelInfo, 1, resultLauncher)
            }
            R.id.re_edit_btn -> {
                HotelEditActivity.Launcher.launch(this, resultLauncher, hotelInfo)
            }
            else -> {
            }
        }
    }

    override fun onError(error: Any?) {
        super<MvpView>.onError(error)
        // Making the ViewStub visible inflates its layout in place of the stub.
        findViewById<NestedScrollView>(R.id.content_ns).visibility = View.GONE
        findViewById<ViewStub>(R.id.no_data_stub).visibility = View.VISIBLE
    }

    override fun onSuccess(response: Any?) {
        super<MvpView>.onSuccess(response)
        // Only a response whose status string is "detail-success" fills the screen; any other
        // response changes nothing here after the base handling. The cast throws if data is not a
        // HotelEntity.
        if (response is ApiResponse<*>) {
            if (response.status == "detail-success") {
                hotelInfo = response.data as HotelEntity
                findViewById<NestedScrollView>(R.id.content_ns).visibility = View.VISIBLE
                findViewById<ViewStub>(R.id.no_data_stub).visibility = View.GONE
                bindDetail()
            }
        }
    }

    companion object {
        /**
         * Starts the detail screen through the caller's launcher, so the caller receives the
         * RESULT_OK that this screen passes on. A null id launches nothing.
         */
        fun launch(
            context: Context,
            launcher: ActivityResultLauncher<Intent>,
            hotelId: Int?
        ) {
            if (hotelId == null) {
                return
            }
            launcher.launch(Intent(context, HotelDetailActivity::class.java).apply {
                putExtra("id", hotelId)
            })
        }
    }
}
