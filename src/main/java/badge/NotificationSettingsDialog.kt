/*
 * Shows a non-cancelable prompt with a caller-supplied message and three controls. Cancel and
 * close only dismiss, while settings opens the notification settings through NotificationHelper
 * and then dismisses. The window first spans the full width, and after layout adjustDialogWidth
 * narrows it to a cap.
 */
package badge

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.common2.DensityUtils
import app.common2.ViewBindings
import com.lk.produce.R

class NotificationSettingsDialog(
    context: Context,
    val message: String?
): Dialog(context, R.style.ios_dialog_Transparent_Theme) {

    lateinit var cancelTv: TextView
    lateinit var closeIv: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.permission_dialog0)

        // 设置对话框宽度
        window?.let { window ->
            window.attributes?.let { params ->
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.gravity = Gravity.CENTER
                window.attributes = params
            }
        }
        // Posting defers the check until the content view has been measured; read any earlier, its
        // width would still be 0 and no cap would apply.
        findViewById<View>(android.R.id.content)?.let { contentView ->
            contentView.post { adjustDialogWidth(contentView) }
        }

        // Back presses and outside taps are ignored, so the user must pick one of the three
        // controls.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.common_dialog_content_tv).text = message

        // 取消
        cancelTv = findViewById(R.id.complaint_cancel_tv)
        ViewBindings.setSafeClickListener(cancelTv) { onCancelClick(it) }

        // 关闭
        closeIv = findViewById(R.id.close_iv)
        ViewBindings.setSafeClickListener(closeIv) { onCloseClick(it) }

        // 设置
        val settingView = findViewById<TextView>(R.id.complaint_commit_tv)
        ViewBindings.setSafeClickListener(settingView) { onSettingsClick(it) }
    }

    private fun adjustDialogWidth(contentView: View) {
        // The cap is 550 converted by DensityUtils.dpToPx. If that gives 1100 and the content
        // measures 1440, the window shrinks to 1100; content 1000 wide keeps the full width.
        val maxWidth = DensityUtils.dpToPx(context, 550f) // 最大宽度
        if (contentView.width > maxWidth) {
            window?.let { window ->
                window.attributes?.let { params ->
                    params.width = maxWidth
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT
                    params.gravity = Gravity.CENTER
                    window.attributes = params
                }
            }
        }
    }

    fun onCancelClick(view: View) {
        dismiss()
    }

    fun onCloseClick(view: View) {
        dismiss()
    }

    fun onSettingsClick(view: View) {
        // Errors from opening settings are printed, and the dialog is dismissed either way.
        try {
            NotificationHelper.openNotificationSettings(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dismiss()
    }
}
