/*
 * Opens a comment-input screen as its own activity with a custom layout, passing hint and button
 * text as extras, and adds a control that clears the typed text. Launching skips the transition
 * animation and hands the caller's result listener to CommentDialog's shared registration.
 */
package com.lk.produce.function.clark.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lk.produce.R
import com.lk.produce.widget.CommentDialog
import app.common2.ResultCallback
import app.common2.setSafeClickListener

class ClarkCommentDialog : CommentDialog() {

	companion object Launcher {
		internal fun start(context: Activity, hint: String?, btn: String?, resultListener: ResultCallback<Any>) {
			val intent = Intent(context, ClarkCommentDialog::class.java)
			intent.putExtra("hint", hint)
			intent.putExtra("btn", btn)
			context.startActivity(intent)
			// Zero for both animation resources turns off the enter and exit transition, so the
			// dialog screen appears at once.
			context.overridePendingTransition(0, 0)
			CommentDialog.registerResultListener(resultListener)
		}
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		findViewById<View>(R.id.mIvClearInput).setSafeClickListener {
			clearInput(it)
		}
	}

	override fun getLayoutId(): Int {
		return R.layout.rpa_dialog_clark_comment_popup
	}
	
	private fun clearInput(view: View) {
		// Setting null text on the input leaves it empty; the clicked view passed in is not needed
		// for this.
		comment_edt.setText(null)
	}
}
