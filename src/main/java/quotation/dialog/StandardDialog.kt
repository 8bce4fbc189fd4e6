/*
 * Shows a list of StandardDTO values in a dialog through StandardAdapter. The window starts full
 * width with wrap-content height, and once laid out, adjustWidth narrows it to a centered maximum
 * width on wide screens.
 */
package quotation.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.commonsdk.widget.MaxHeightRecyclerView
import com.lk.produce.R
import com.lk.produce.function.quotation.adapter.StandardAdapter
import com.lk.produce.function.quotation.entity.StandardDTO
import app.common2.DensityUtils

class StandardDialog(context: Context, val standards: List<StandardDTO>) : Dialog(context, R.style.matchDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_option_standard)
        window?.run {
            attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                window?.attributes = this
            }
        }
        // Deferred with post so the content view has its laid-out width when it is compared.
        findViewById<View>(android.R.id.content)?.let {
            it.post{
                StandardDialog.adjustWidth(this,it)
            }
        }
        findViewById<MaxHeightRecyclerView>(R.id.config_rv).layoutManager = LinearLayoutManager(context)
        val adapter = StandardAdapter()
        findViewById<MaxHeightRecyclerView>(R.id.config_rv).adapter = adapter
        // The list is set once in onCreate, so the dialog shows the standards passed at
        // construction.
        adapter.setList(standards)
    }
    companion object {
        fun adjustWidth(
            dialog: StandardDialog,
            view: View
        ) {
            // Same cap as in OptionProductDialog: the window shrinks to the DensityUtils.dp2px
            // value for 550 only when the content is wider than that, and narrower screens keep
            // full width.
            var maxWidth = DensityUtils.dp2px(dialog.getContext(),550f)
            if (view.getWidth()>maxWidth){
                dialog?.window?.run {
                    attributes?.apply {
                        width = maxWidth
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        gravity = Gravity.CENTER
                        dialog.window?.attributes = this
                    }
                }
            }
        }
    }

}
