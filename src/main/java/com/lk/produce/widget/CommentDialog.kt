/*
 * Runs as a full-screen activity acting as a comment input dialog, opened by start with optional
 * hint and button text passed as intent extras. The result callback is kept in a companion field,
 * so only one pending caller exists at a time, and a later start replaces it. Send trims the text,
 * rejects an empty result, reports it through onSuccess and finishes. Tapping the root area or
 * hiding the soft keyboard also finishes. onDestroy reports onCancel when no text remains, then
 * drops the callback. Open and close animations are suppressed with overridePendingTransition(0,
 * 0).
 */
package com.lk.produce.widget

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.ResultCallback
import app.common2.SoftKeyboardAdjuster
import app.common2.SoftKeyboardWatcher
import app.common2.SplitRuleManager
import app.common2.ViewBindings
import com.lk.produce.R
import com.jaeger.library.StatusBarUtil

open class CommentDialog : AppCompatActivity() {
    private val TAG = "CommentDialog"
    lateinit var comment_root: View
    lateinit var comment_edt: EditText
    lateinit var comment_send_btn: TextView

    companion object {
        /**
         * This field is static, so it outlives each activity instance; onDestroy clears it unless
         * the activity is only being recreated.
         */
        private var resultListener: ResultCallback<Any>? = null

        fun registerResultListener(listener:ResultCallback<Any>?){
            resultListener = listener
        }

        /**
         * @param hint 输入框的提示
         * @param btn 按钮的文本
         */
        fun start(
            context: Activity,
            hint: String? = null,
            btn: String? = null,
            resultListener:ResultCallback<Any>
        ) {
            val intent = Intent(context, CommentDialog::class.java)
            intent.putExtra("hint", hint)
            intent.putExtra("btn", btn)
            context.startActivity(intent)
            context.overridePendingTransition(0, 0)
            registerResultListener(resultListener)
        }
    }


    open fun getLayoutId(): Int {
        return R.layout.activity_comment_dialog
    }


    private fun onCancelClick(view: View) {
        finish()
    }

    private fun onSendClick(view: View) {
        // Whitespace-only input counts as empty: "   " trims to "" and shows the message without
        // closing.
        if (TextUtils.isEmpty(comment_edt.text.toString().trim())) {
            AppFacade.showCenteredMessage(null, "内容不能为空")
            return
        }
        resultListener?.onSuccess(comment_edt.text.toString().trim())
        finish()
    }
    /**
     * Every close path that goes through finish hides the keyboard first, on comment_edt, which
     * onCreate has already assigned.
     */
    override fun finish() {
        AppUtils.setKeyboardVisible(false,comment_edt)
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is locked to portrait only when SplitRuleManager reports no support, and it
        // is set before super.onCreate.
        if (!SplitRuleManager.supported) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        comment_root = findViewById<View>(R.id.comment_root)
        ViewBindings.setSafeClickListener(comment_root) { view ->
            onCancelClick(view)
        }
        comment_edt = findViewById<EditText>(R.id.comment_edt)
        intent.getStringExtra("hint")?.let {
            comment_edt.hint = it
        }
        comment_send_btn = findViewById<TextView>(R.id.comment_send_btn)
        intent.getStringExtra("btn")?.let {
            comment_send_btn.text = it
        }
        // Hiding the keyboard closes the whole dialog, so dismissing the keyboard works the same
        // as cancelling.
        SoftKeyboardWatcher(findViewById(android.R.id.content))
            .addListener(object : SoftKeyboardWatcher.KeyboardListener{
                override fun onKeyboardShown(keyboardHeight: Int) {}

                override fun onKeyboardHidden() {
                    finish()
                }

            })
        comment_edt.requestFocus()
        ViewBindings.setSafeClickListener(comment_send_btn) { view ->
            onSendClick(view)
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change recreates the activity, so the callback is kept and not reported.
        if (isChangingConfigurations) return
        // onCancel fires only when the trimmed text is empty. Text still in the box at destroy
        // time triggers neither callback here.
        if (TextUtils.isEmpty(comment_edt.text.toString().trim())) {
            resultListener?.onCancel()
        }
        resultListener = null
    }
}
