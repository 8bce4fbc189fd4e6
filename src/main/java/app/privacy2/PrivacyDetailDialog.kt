/*
 * Shows the privacy explanation dialog: onCreate sets the layout, caps the window width,
 * highlights the agreement names in a fixed text through AgreementHelper and wires two buttons.
 * Agreeing runs the confirmAction passed in and then dismisses; closing only dismisses, so
 * confirmAction never runs.
 */
package app.privacy2

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.common.AgreementHelper
import app.common2.DensityUtils
import app.common2.ViewBindings
import com.lk.produce.R

/**
 * 隐私政策详细说明Dialog
 */
class PrivacyDetailDialog(context: Context, private val confirmAction: Runnable) : Dialog(context, 2131821647) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427828)
        window?.let { window ->
            window.attributes?.let { attributes ->
                attributes.width = Math.min(DensityUtils.screenWidth(context), DensityUtils.dpToPx(context, 550f))
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = attributes
            }
        }
        val tvContent = findViewById<TextView>(R.id.privacy_content_tv)
        val content = "为了更好地保障您的合法权益，请您阅读并同意《用户协议》和 《隐私政策》"
        AgreementHelper.highlightAgreements(context, tvContent, content)
        val closeIv = findViewById<ImageView>(R.id.close_iv)
        ViewBindings.setSafeClickListener(closeIv, ::onCloseClick)
        val continueTv = findViewById<TextView>(R.id.agree_continue_tv)
        ViewBindings.setSafeClickListener(continueTv, ::onAgreeClick)
    }

    private fun onAgreeClick(v: View) {
        // The action runs before dismiss, while the dialog is still showing.
        confirmAction.run()
        dismiss()
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }
}
