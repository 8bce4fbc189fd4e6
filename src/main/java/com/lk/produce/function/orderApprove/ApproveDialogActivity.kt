/*
 * A dialog-style screen collects an approval comment and a pass or reject choice, then sends them
 * through ApprovePresenter. The caller opens it with start, which passes the ApproveProcessParam
 * as the "info" extra and launches it through an ActivityResultLauncher. The presenter answers
 * through onSuccess or onError, matched by response tag. Only the success tag sets RESULT_OK and
 * closes the screen, so the caller's launcher receives OK only after a completed audit. Every exit
 * path goes through finish or onBackPressed, which turn off the transition animation, and finish
 * also hides the keyboard.
 */
package com.lk.produce.function.orderApprove

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher

import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener

import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.orderApprove.entity.ApproveProcessParam
import com.lk.produce.function.orderApprove.presenter.ApprovePresenter

import mvp.ApiResponse

import com.jaeger.library.StatusBarUtil

class ApproveDialogActivity : BaseMvpActivity<ApprovePresenter>(), View.OnClickListener {
    /**
     * 审批流程参数
     */
    private lateinit var approveParam: ApproveProcessParam

    override fun getLayoutId() = R.layout.activity_approve_dialog

    override fun initViews() {
        // The cast expects the "info" extra that start puts in; start returns without launching
        // when the param is null.
        approveParam = intent.getSerializableExtra("info") as ApproveProcessParam
        loadingDialog = LoadingDialog(this)
        loadingDialog.setDismissible(false)

        // Tapping comment_root or cancel_tv both end in the overridden finish, so the keyboard is
        // hidden and no exit animation plays.
        findViewById<LinearLayout>(R.id.comment_root).setSafeClickListener(this::finishOnCommentRoot)
        findViewById<TextView>(R.id.cancel_tv).setSafeClickListener(this::finishOnCancel)
        findViewById<EditText>(R.id.comment_edt).requestFocus()
        // The send button is routed to this activity's onClick, which picks the action by view id.
        findViewById<TextView>(R.id.comment_send_btn).setSafeClickListener(this)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
    }

    override fun createPresenter() = ApprovePresenter()

    private fun finishOnCommentRoot(view: View) {
        finish()
    }

    private fun finishOnCancel(view: View) {
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.comment_send_btn -> {
                // Comments are written into approveParam before the status check, so they stay on
                // the object even when sending is refused below.
                approveParam.comments = findViewById<EditText>(R.id.comment_edt).text.toString()
                // An unchecked group yields -1, so status is null and the user is asked to choose.
                // "2" means pass and "3" means rejected.
                approveParam.status = when (findViewById<RadioGroup>(R.id.audit_group).checkedRadioButtonId) {
                    R.id.audit_pass_rb -> {
                        "2"
                    }

                    R.id.audit_rejected_rb -> {
                        "3"
                    }

                    else -> null
                }
                // Returning here sends no request and keeps the screen open for the user to pick a
                // result.
                if (approveParam.status == null) {
                    AppFacade.showCenteredMessage(this, "请选择审批结果")
                    return
                }
                // The outcome comes back later through onSuccess or onError, identified by the
                // response tag.
                presenter.approveProcessAudit(approveParam)
            }
            else -> {}
        }
    }

    /**
     * The keyboard is hidden while the comment view still exists, and overridePendingTransition
     * must follow super.finish to cancel the exit animation.
     */
    override fun finish() {
        AppUtils.setKeyboardVisible(false, findViewById<EditText>(R.id.comment_edt))
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Back navigation also drops the exit animation, matching finish.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }

    @SuppressLint("SetTextI18n")
    override fun onSuccess(o: Any?) {
        super.onSuccess(o)
        when (o) {
            is ApiResponse<*> -> {
                when (o.tag) {
                    "approve-process-audit-success" -> {
                        AppFacade.showCenteredMessage(this, "审批完成")
                        // setResult must come before finish so the launcher started in start
                        // receives RESULT_OK.
                        setResult(RESULT_OK)
                        finish()
                    }

                    else -> {}
                }
            }

            else -> {}
        }
    }

    /**
     * Only the failure tag shows a message; the screen stays open with the entered comment so the
     * user can send again.
     */
    override fun onError(o: Any?) {
        super.onError(o)
        when (o) {
            is ApiResponse<*> -> {
                when (o.tag) {
                    "approve-process-audit-fail" -> {
                        AppFacade.showCenteredMessage(this, "审批失败")
                    }

                    else -> {}
                }
            }

            else -> {}
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key goes through the overridden finish so the keyboard is hidden on this path
        // too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        fun start(context: Activity, param: ApproveProcessParam?, launcher: ActivityResultLauncher<Intent>) {
            if (null == param) return
            val intent = Intent(context, ApproveDialogActivity::class.java)
            intent.putExtra("info", param)
            launcher.launch(intent)
            // Called on the caller after launching, so the screen opens without an enter
            // animation.
            context.overridePendingTransition(0, 0)
        }
    }
}
