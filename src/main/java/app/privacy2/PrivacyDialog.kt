/*
 * Asks the user to accept the privacy terms in a dialog that back presses and outside taps can't
 * cancel, so only its two buttons close it. Cancel stores a refusal through PrivacyManager;
 * confirm stores consent, calls startSdkServices and initialises push before dismissing.
 */
package app.privacy2

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.AgreementHelper
import app.common2.BaseApp
import app.common2.DensityUtils
import app.common2.ViewBindings
import com.lk.produce.R
import com.lk.produce.core.umeng.push.PushHelper

/**
 * 隐私政策提示Dialog
 */
class PrivacyDialog(context: Activity) : Dialog(context, 2131821647) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427827)
        window?.let { window ->
            window.attributes?.let { attributes ->
                attributes.width = Math.min(DensityUtils.screenWidth(context), DensityUtils.dpToPx(context, 550f))
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = attributes
            }
        }
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val tvContent = findViewById<TextView>(R.id.privacy_tv)
        val content = context.resources.getString(R.string.read_privacy_user_2)
        AgreementHelper.highlightAgreements(context, tvContent, content)

        val btCancel = findViewById<TextView>(R.id.privacy_cancel_btn)
        ViewBindings.setSafeClickListener(btCancel, this::onCancelClick)
        val btComfirm = findViewById<TextView>(R.id.privacy_confirm_btn)
        ViewBindings.setSafeClickListener(btComfirm, this::onConfirmClick)
    }

    private fun onCancelClick(view: View) {
        PrivacyManager.setAgreedPrivacy(false)
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        // Consent is saved before the services start, so hasAgreedPrivacy already returns true
        // while they initialise.
        PrivacyManager.setAgreedPrivacy(true)
        PrivacyManager.startSdkServices()
        initPushSdk()
        dismiss()
    }

    fun initPushSdk() {
        // Uses the application instance from BaseApp rather than the dialog's Activity context.
        PushHelper.initUmengSDK(BaseApp.instance)
    }

}
