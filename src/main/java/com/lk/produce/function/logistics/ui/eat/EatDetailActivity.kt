/*
 * Shows the details of one meal application fetched by id, and offers cancel, edit or audit
 * actions depending on its status and the user's role. initViews reads the id, initData asks
 * EatPresenter to load it, and onSuccess stores the returned EatEntity in info before bindDetail
 * fills the views. onError swaps the scroll content for an empty-state stub. Every binding and
 * click handler reads info, so they can only run after a successful load. Child screens open
 * through one shared launcher, and an OK result from any of them closes this screen with OK.
 */
package com.lk.produce.function.logistics.ui.eat

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mvp.ApiResponse
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.logistics.adapter.EatNumAdapter
import com.lk.produce.function.logistics.entity.EatEntity
import com.lk.produce.function.logistics.entity.Logistics
import com.lk.produce.function.logistics.presenter.EatPresenter
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener

@Suppress("DEPRECATION")
class EatDetailActivity : BaseMvpActivity<EatPresenter>(), View.OnClickListener {
    /**
     * Assigned only in onSuccess on a "detail-success" response; reading it earlier throws
     * UninitializedPropertyAccessException. The buttons get their listeners in bindDetail, so
     * clicks cannot come before it is set.
     */
    private lateinit var info: EatEntity

    /**
     * Stays -1 when the "id" extra is absent, and that value is still passed to loadDetail.
     */
    private var eatId: Int = -1

    /**
     * Passed to EatAuditActivity: 1 audits the application itself, 2 audits its latest cancel
     * request. Only the admin branches of bindDetail change it, so otherwise the default or the
     * previous value remains.
     */
    private var auditType = 1

    /**
     * Registered during construction, before the activity starts, as the result API requires.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onLaunchResult(result)
        }

    /**
     * Any other result code, such as a back press in the child screen, leaves this screen open
     * unchanged.
     */
    private fun onLaunchResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            // Hands the original intent back as result data so the caller can refresh its list.
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        eatId = intent.getIntExtra("id", -1)
        // Not cancelable, so a back press cannot dismiss it while a request is running.
        loadingDialog = LoadingDialog(this)
        loadingDialog.setCancelable(false)

        // Zero alpha gives a fully transparent status bar, and light mode switches to dark status
        // icons.
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)

        SoftKeyboardAdjuster.attach(this.findViewById(android.R.id.content))
    }

    override fun initData() {
        super.initData()
        // The response arrives later in onSuccess or onError.
        presenter.loadDetail(eatId)
    }

    /**
     * Sets the main status badge, and sets the cancel badge only when at least one cancel record
     * exists.
     */
    private fun bindStatus() {
        // 主审核状态
        findViewById<TextView>(R.id.type_tv).setStatusStyle(info.applyData.status)

        // 取消专用，取列表里最后一条
        val cancelRecord = info.cancelApplyData?.getOrNull(info.cancelApplyData.size - 1)
        // Null when cancelApplyData is null or empty, because getOrNull(-1) returns null on an
        // empty list.
        if (cancelRecord != null) {
            findViewById<View>(R.id.cancel_eat_status_ll).visibility = VISIBLE
            findViewById<TextView>(R.id.cancel_eat_status_tv).setStatusStyle(cancelRecord.status)
        } else {
            findViewById<View>(R.id.cancel_eat_status_ll).visibility = GONE
        }
    }

    /**
     * Maps a status code to label, background and text colour; any code other than 1, 2 or 3,
     * including 0 or negatives, falls into the pending style.
     */
    private fun TextView.setStatusStyle(status: Int) {
        val tv = this
        when (status) {
            // 1审核通过; 2驳回; 3作废; 其余待审核
            1 -> {
                tv.text = "审核通过"
                tv.background = tv.context.resources.getDrawable(2131165818)
                tv.setTextColor(tv.context.getColor(2131034193))
            }
            2 -> {
                tv.background = tv.context.resources.getDrawable(2131165825)
                tv.text = "驳回"
                tv.setTextColor(tv.context.getColor(2131034233))
            }
            3 -> {
                tv.background = tv.context.resources.getDrawable(2131165834)
                tv.text = "作废"
                tv.setTextColor(tv.context.getColor(2131034189))
            }
            else -> {
                tv.background = tv.context.resources.getDrawable(2131165817)
                tv.text = "待审核"
                tv.setTextColor(tv.context.getColor(2131034185))
            }
        }
    }

    /**
     * Runs on each successful load: badges first, then text rows, then the meal list, and finally
     * the choice of which action buttons to show.
     */
    private fun bindDetail() {
        bindStatus()
        clearDetailViews()

        // Same last-record lookup as bindStatus; an empty or null list gives null.
        val lastCancelApply = info.cancelApplyData?.getOrNull(info.cancelApplyData.size - 1)
        // With no cancel record the safe call yields null, which never equals the constant, so
        // this is false.
        val isWaitingCancel = lastCancelApply?.status == Logistics.Pending_Audit_status
        // 就餐信息
        findViewById<TextView>(R.id.eat_time_detail_tv).setSafeClickListener {
            // Opened without a launcher and with mode 0, so its result never reaches
            // onLaunchResult; onClick uses mode 1 for the real cancel flow.
            EatCancelActivity.start(this, null, info.applyData, 0)
        }
        // orEmpty then ifEmpty shows "无" for both null and "".
        findViewById<TextView>(R.id.eat_reason_tv)
            .text = info.applyData.applyReason.orEmpty().ifEmpty { "无" }

        // 审核理由
        findViewById<TextView>(R.id.apply_reason_tv)
            .text = info.applyData.approveReason.orEmpty().ifEmpty { "无" }

        // 取消理由
        findViewById<View>(R.id.cancel_eat_reason_ll).visibility = if (lastCancelApply == null) GONE else VISIBLE
        // The text is still set when the row is hidden.
        findViewById<TextView>(R.id.cancel_eat_reason_tv)
            .text = lastCancelApply?.applyReason.orEmpty().ifEmpty { "无" }

        // 取消理由审核
        findViewById<View>(R.id.cancel_eat_approve_reason_ll).visibility =
            if (lastCancelApply == null) GONE else VISIBLE
        findViewById<TextView>(R.id.cancel_eat_approve_reason_tv)
            .text = lastCancelApply?.approveReason

        // 就餐人信息
        findViewById<TextView>(R.id.person_tv).text = info.user?.userName
        findViewById<TextView>(R.id.person_num_tv).text = info.user?.userNumber
        findViewById<TextView>(R.id.position_tv).text = info.user?.position
        findViewById<AppCompatTextView>(R.id.company_tv).text = info.user?.companyName
        findViewById<AppCompatTextView>(R.id.department_tv).text = info.user?.departMent
        findViewById<AppCompatTextView>(R.id.tel_tv).text = info.user?.userTel
        // For example, a mealNumber of 3 shows "3人".
        findViewById<AppCompatTextView>(R.id.eat_num_tv).text = "${info.applyData.mealNumber}人"

        // 审核人信息
        findViewById<TextView>(R.id.approver_tv).text = info.applyData.approver
        // Hidden when approver is null or "".
        findViewById<LinearLayout>(R.id.approver_ll).visibility =
            if (TextUtils.isEmpty(info.applyData.approver)) {
                GONE
            } else {
                VISIBLE
            }

        // 申请人信息
        findViewById<TextView>(R.id.creator_tv).text = info.applyData.creator
        findViewById<TextView>(R.id.create_time_tv).text = info.applyData.createTm
        findViewById<TextView>(R.id.modifier_tv).text = info.applyData.modifier
        findViewById<LinearLayout>(R.id.modifier_ll).visibility =
            if (TextUtils.isEmpty(info.applyData.modifier)) {
                GONE
            } else {
                VISIBLE
            }
        findViewById<TextView>(R.id.modify_time_tv).text = info.applyData.modifyTm
        findViewById<LinearLayout>(R.id.modify_time_ll).visibility = if (TextUtils.isEmpty(info.applyData.modifyTm)) {
            GONE
        } else {
            VISIBLE
        }

        // 列表
        setupEatTimeList()

        // 根据权限判断按钮
        findViewById<TextView>(R.id.re_edit_btn).setSafeClickListener(this)
        // Both buttons route to onClick, which decides by view id.
        findViewById<TextView>(R.id.audit_button).setSafeClickListener(this)

        // Only the first matching branch runs, so a pending cancel request takes precedence for
        // admins. Example: an approved application with a pending cancel, viewed by its non-admin
        // owner, fails all four tests, so the button visibilities stay as before. The anonymous
        // Logistics object exists only to call isLogisticsAdmin.
        if (isWaitingCancel && object : Logistics {}.isLogisticsAdmin()) {
            findViewById<View>(R.id.button_opt_ll).visibility = VISIBLE
            findViewById<View>(R.id.submit_ll).visibility = GONE
            findViewById<View>(R.id.audit_opt_ll).visibility = VISIBLE
            // Pending cancel request, so the audit targets the cancellation.
            auditType = 2
        } else if (info.applyData.status == Logistics.Approved_status &&
            !isWaitingCancel &&
            info.remain == 1 &&
            info.user?.userId == LoginHelper.userId
        ) {
            // 待取 & 当前用户
            findViewById<TextView>(R.id.re_edit_btn).text = "取消就餐"
            // Approved, nothing already cancelled or waiting, and owned by the current user, so
            // the shared button becomes a cancel action.
            findViewById<View>(R.id.button_opt_ll).visibility = VISIBLE
            findViewById<View>(R.id.submit_ll).visibility = VISIBLE
            findViewById<View>(R.id.audit_opt_ll).visibility = GONE
        } else if (info.applyData.status == Logistics.Reject_status &&
            info.user?.userId == LoginHelper.userId
        ) {
            // 驳回
            findViewById<TextView>(R.id.re_edit_btn).text = "重新编辑"
            findViewById<View>(R.id.button_opt_ll).visibility = VISIBLE
            findViewById<View>(R.id.submit_ll).visibility = VISIBLE
            findViewById<View>(R.id.audit_opt_ll).visibility = GONE
        } else if (info.applyData.status == Logistics.Pending_Audit_status &&
            object : Logistics {}.isLogisticsAdmin()
        ) {
            findViewById<View>(R.id.button_opt_ll).visibility = VISIBLE
            findViewById<View>(R.id.submit_ll).visibility = GONE
            findViewById<View>(R.id.audit_opt_ll).visibility = VISIBLE
            // Pending application, so the audit targets the application itself.
            auditType = 1
        }
    }

    fun clearDetailViews() {}

    /**
     * Builds the layout manager, decoration and adapter only once, detected by the adapter's type.
     * Later reloads just replace the list, so decorations are not stacked on each bind.
     */
    private fun setupEatTimeList() {
        findViewById<LinearLayout>(R.id.eat_time_ll).visibility =
            if (ListUtils.isEmpty(info.applyData.localDayMealList)) GONE else VISIBLE
        if (findViewById<RecyclerView>(R.id.eat_time_rv)
                .adapter !is EatNumAdapter
        ) {
            val layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.eat_time_rv)
                .layoutManager = layoutManager

            val itemDecoration =
                LinearItemDecoration(
                    0,
                    resources.getDimensionPixelSize(2131100909),
                    0, 0, false
                )

            findViewById<RecyclerView>(R.id.eat_time_rv)
                .addItemDecoration(itemDecoration)

            val adapter = EatNumAdapter()

            findViewById<RecyclerView>(R.id.eat_time_rv).adapter = adapter
            // A null list is bound as an empty one; the container above is already hidden in that
            // case.
            adapter.setList(info.applyData.localDayMealList ?: arrayListOf())
        } else {
            (findViewById<RecyclerView>(R.id.eat_time_rv)
                .adapter as EatNumAdapter).setList(info.applyData.localDayMealList ?: arrayListOf())
        }
    }

    override fun createPresenter(): EatPresenter {
        return EatPresenter()
    }

    override fun getLayoutId(): Int {
        return 2131427405
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The same button carries two actions, matching its label from bindDetail: approved
            // means cancel the meal, any other status opens the editor.
            R.id.re_edit_btn -> if (info.applyData.status == Logistics.Approved_status) {
                // 取消就餐
                EatCancelActivity.start(this, launcher, info.applyData, 1)
            } else {
                // 编辑
                EatEditActivity.start(this, launcher, info)
            }

            // Uses the auditType chosen by the most recent bindDetail.
            R.id.audit_button ->
                EatAuditActivity.start(
                    this, info,
                    1, launcher, auditType
                )
        }
    }

    override fun onError(result: Any?) {
        super.onError(result)

        findViewById<NestedScrollView>(R.id.content_ns).visibility = GONE
        // Making a ViewStub visible inflates its layout on the first call.
        findViewById<ViewStub>(R.id.no_data_stub).visibility = VISIBLE
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            // Other status strings are left to the base class and change nothing here.
            if (result.status == "detail-success") {
                info = result.data as EatEntity
                // Brings the content back if an earlier request had shown the empty state.
                findViewById<NestedScrollView>(R.id.content_ns).visibility = VISIBLE
                findViewById<ViewStub>(R.id.no_data_stub).visibility = GONE

                bindDetail()
            }
        }
    }

    companion object {
        /**
         * A null id launches nothing, so the caller gets no result callback.
         */
        fun start(context: Context, launcher: ActivityResultLauncher<Intent?>, id: Int?) {
            if (id != null) {
                val intent = Intent(context, EatDetailActivity::class.java)
                intent.putExtra("id", id)
                launcher.launch(intent)
            }
        }
    }
}
