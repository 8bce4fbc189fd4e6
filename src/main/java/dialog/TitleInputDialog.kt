package dialog

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import app.common2.AppFacade

/** Asks for a title (e.g. of a filter to save); OK with a title calls onTitle, an empty one keeps asking. */
class TitleInputDialog(private val activity: Activity, private val onTitle: (String) -> Unit) {

    fun show() {
        val edit = EditText(activity).apply { hint = "请输入标题" }
        val dialog = AlertDialog.Builder(activity)
            .setTitle("保存筛选")
            .setView(edit)
            .setNegativeButton(com.lk.produce.R.string.cancel, null)
            .setPositiveButton(com.lk.produce.R.string.ok, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val title = edit.text.toString().trim()
                if (title.isEmpty()) {
                    AppFacade.showCenteredMessage(activity, "请输入标题")
                } else {
                    dialog.dismiss()
                    onTitle(title)
                }
            }
        }
        dialog.show()
    }
}
