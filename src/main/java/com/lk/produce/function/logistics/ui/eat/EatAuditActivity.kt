/*
 * Collects an agree, refuse or abolish decision plus an optional reason for an EatEntity and
 * submits it through EatSubmitPresenter. A caller opens it with AuditStarter.start, which passes
 * the entity and two integers as extras. initViews reads these back, and the radio group then
 * overwrites the status held in type. The send button builds an AuditParam and submits it; a
 * response tagged "eat-audit-success" sets RESULT_OK and finishes, so the caller's launcher
 * receives the result.
 */
package com.lk.produce.function.logistics.ui.eat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.AuditParam
import com.lk.produce.function.logistics.entity.EatEntity
import com.lk.produce.function.logistics.presenter.EatSubmitPresenter
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.LoadingDialog
import app.common2.ResultCallback
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener
import com.jaeger.library.StatusBarUtil
import mvp.ApiResponse

class EatAuditActivity: BaseMvpActivity<EatSubmitPresenter>(), View.OnClickListener{

    companion object AuditStarter{
        /**
         * Static and shared by all instances; onDestroy calls its onCancel when the comment is
         * empty and then clears it.
         */
        var pendingCallback: ResultCallback<Any>? = null
        /**
         * Returns without launching when entity is null. The auditType argument is stored under
         * the "type" key and becomes the initial status, while applyType is stored under
         * "auditType".
         */
        fun start(
            context: Activity,
            entity: EatEntity?,
            auditType: Int,
            launcher: ActivityResultLauncher<Intent>,
            applyType: Int
        ){
            run {
                entity ?: return
                val intent = Intent(context, EatAuditActivity::class.java)
                intent.putExtra("type", auditType)
                intent.putExtra("info", entity)
                intent.putExtra("auditType", applyType)
                context.overridePendingTransition(0,0)
                launcher.launch(intent)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.logistics_eat_employ_audit
    }


    /**
     * Status sent with the audit: it starts from the "type" extra (0 if absent) and becomes 1, 2
     * or 3 when agree, refuse or abolish is checked.
     */
    var type = 0


    lateinit var info: EatEntity

    val tag = "EatAuditActivity"

    /**
     * 1 audits the entity's applyData; any other value audits its latest pending cancel record
     * instead.
     */
    var auditType = 1
    
    override fun initViews() {
        type = intent.getIntExtra("type",0)
            info = intent.getSerializableExtra("info") as EatEntity
        auditType = intent.getIntExtra("auditType", 1)
        // With auditType 2 only agree and refuse remain selectable.
        if (auditType == 2){
            val view = findViewById<RadioButton>(R.id.abolish_btn)
            view.visibility = View.GONE
        }

        loadingDialog = LoadingDialog(this)
        loadingDialog.setDismissible(false)

        findViewById<LinearLayout>(R.id.comment_root).setSafeClickListener { onBackClick(it) }
        findViewById<TextView>(R.id.cancel_tv).setSafeClickListener{onCancelClick(it)}
        intent.getStringExtra("hint")?.let {
            findViewById<EditText>(R.id.comment_edt).hint = it
        }
        intent.getStringExtra("btn")?.let {
            findViewById<TextView>(R.id.comment_send_btn).text = it
        }
        findViewById<RadioGroup>(R.id.audit_group).setOnCheckedChangeListener { group, checkedId ->
            onAuditChecked(group, checkedId)
        }

        findViewById<EditText>(R.id.comment_edt).requestFocus()
        findViewById<TextView>(R.id.comment_send_btn).setSafeClickListener(this)

        StatusBarUtil.setTranslucentForImageView(this,0, null)
        StatusBarUtil.setLightMode(this)
        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
    }

    private fun onAuditChecked(group: RadioGroup, checkedId: Int) {
        when(checkedId){
            R.id.agree_btn->{
                type = 1
            }
            R.id.refuse_btn->{
                type = 2
            }
            R.id.abolish_btn->{
                type = 3
            }
        }
    }

    private fun onCancelClick(view: View?) {
        finish()
    }

    private fun onBackClick(view: View) = finish()

    override fun createPresenter(): EatSubmitPresenter  = EatSubmitPresenter()



    override fun finish() {

        // Hides the keyboard before the window is torn down, while the comment field can still be
        // found.
        AppUtils.setKeyboardVisible(false, findViewById<EditText>(R.id.comment_edt))
        super.finish()
        overridePendingTransition(0,0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0,0)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.comment_send_btn) {
            // latest cancel record, kept only while its status is 0
            val applyRecord = info.cancelApplyData?.let {
                it.getOrNull(it.size - 1)
            }?.takeIf { it.status == 0 }

            val auditParam = AuditParam().apply {
                // A reason that is blank after trimming is sent as null rather than as an empty
                // string.
                this.approveReason = (findViewById<EditText>(R.id.comment_edt).text.toString().trim()).let {
                    if (it.isEmpty()) null else it
                }
                // When auditType is not 1 and there is no pending cancel record, id and type are
                // sent as null.
                this.id = if (auditType == 1) info.applyData.id else applyRecord?.id
                this.type = if (auditType == 1) info.applyData.type else applyRecord?.type
                this.status = this@EatAuditActivity.type
            }
            presenter.submitEatAudit(auditParam)

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports a cancel only when no comment was typed, then drops the static reference so it
        // does not outlive this screen.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.comment_edt).text.toString().trim())) pendingCallback?.onCancel()
        pendingCallback = null
    }

    override fun onError(error: Any?) {
        super.onError(error)
        if (error is ApiResponse<*>){
            if (error.tag == "eat-audit-fail"){
                AppFacade.showCenteredMessage(this,"审核失败")
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through finish so the keyboard hiding and the disabled transition still
            // apply.
            finish()
            false
        } else {
            super.onKeyDown(keyCode, event)
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        if (response is ApiResponse<*>) {
            if (response.tag == "eat-audit-success") {
                // Only the success tag closes the screen with RESULT_OK; a failure tagged
                // "eat-audit-fail" shows a centered message and leaves the screen open for another
                // try.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

}
