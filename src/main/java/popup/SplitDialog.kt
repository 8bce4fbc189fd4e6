package popup

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.widget.EditText
import app.common2.AppFacade
import app.common2.ValueCallback2

/**
 * Splits a shipment of [total] machines: the user enters the quantity of each new part, separated
 * by commas (e.g. "1,2" for 3). The parts must be positive, at least two, and add up to [total].
 */
class SplitDialog(private val context: Context?, private val total: Int, private val callback: ValueCallback2<List<Int>>) {

    fun show() {
        val ctx = context ?: return
        val input = EditText(ctx).apply {
            inputType = InputType.TYPE_CLASS_TEXT
            hint = "每份台数，用逗号分隔，合计$total"
        }
        val dialog = AlertDialog.Builder(ctx)
            .setTitle("拆分审批")
            .setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("确认", null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val parts = parse(input.text.toString())
                if (parts == null) {
                    AppFacade.showCenteredMessage(ctx, "拆分数量之和须为$total")
                } else {
                    dialog.dismiss()
                    callback.invoke(parts)
                }
            }
        }
        dialog.show()
    }

    fun parse(text: String): List<Int>? {
        val parts = text.split(',', '，').map { it.trim() }.filter { it.isNotEmpty() }.map { it.toIntOrNull() ?: return null }
        return if (parts.size >= 2 && parts.all { it > 0 } && parts.sum() == total) parts else null
    }
}
