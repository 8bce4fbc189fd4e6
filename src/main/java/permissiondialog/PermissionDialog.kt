/*
 * Shows a non-cancelable prompt that sends the user to this app's system details page, with cancel
 * and close controls that only dismiss. As in the notification dialog, the window starts full
 * width, and after layout adjustDialogWidth applies a width cap.
 */
package permissiondialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.common2.DensityUtils
import app.common2.ViewBindings
import com.example.commonsdk.R

class PermissionDialog (context: Context) : Dialog(context, R.style.ios_dialog_Transparent_Theme) {

    lateinit var cancelTv: TextView
    lateinit var closeIv: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.permission_dialog)

        // 设置对话框宽度
        window?.let { window ->
            window.attributes?.let { params ->
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                // No gravity is set here; it is set to center only when the cap applies.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = params
            }
        }
        // The post runs after measuring, so contentView.width holds the laid-out size rather than
        // 0.
        findViewById<View>(android.R.id.content)?.let { contentView ->
            contentView.post { adjustDialogWidth(contentView) }
        }

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        cancelTv = findViewById(R.id.retain_cancel_tv)
        ViewBindings.setSafeClickListener(cancelTv) { onCancelClick(it) }

        closeIv = findViewById(R.id.close_iv)
        ViewBindings.setSafeClickListener(closeIv) { onCloseClick(it) }

        val settingView = findViewById<TextView>(R.id.retain_confirm_tv)
        ViewBindings.setSafeClickListener(settingView) { onSettingsClick(it) }
    }

    private fun adjustDialogWidth(contentView: View) {
        // If dpToPx gives 1100 for 550 and the content is 1440 wide, the window becomes 1100 wide;
        // narrower content is left alone.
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
        // The dialog is dismissed before the launch, and the package: URI tells the details screen
        // which app to show.
        dismiss()
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:${context.packageName}")
        context.startActivity(intent)
    }
}
