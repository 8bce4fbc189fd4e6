/*
 * Shows web content in a WebViewFragment, using a WebData object passed in the launching intent
 * under "WebKey". If that data is absent, of another type, or has an empty name, onCreate shows a
 * centered error message and closes the activity. Otherwise the fragment fills the
 * h5_content_layout container, and the fragment gets the first chance to handle each key press.
 */
package com.lk.produce.core.doc

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent

import androidx.appcompat.app.AppCompatActivity

import com.example.commonsdk.web.WebViewFragment
import com.lk.produce.R

import app.webui.WebData
import app.common2.AppFacade
import app.common2.FragmentUtils

class PdfWebViewActivity : AppCompatActivity() {
    var webFragment: WebViewFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_web)
        // The safe cast gives null both when the extra is missing and when it is not a WebData, so
        // either case takes the early exit below.
        val params = intent.getSerializableExtra("WebKey") as? WebData
        if (params == null || TextUtils.isEmpty(params.name)) {
            AppFacade.showCenteredMessage(this@PdfWebViewActivity, "参数有误，url地址为空")
            finish()
            // finish() does not end onCreate, so this return is what stops the fragment from being
            // built after the activity has been told to close.
            return
        }
        webFragment = WebViewFragment.newInstance(this, params)
        if (webFragment != null) {
            FragmentUtils.replaceFragmentInActivity(this, R.id.h5_content_layout, webFragment!!, false)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Keys go to the fragment first; when its handleKeyDown returns true, the activity's default handling
        // is skipped.
        if (webFragment != null && webFragment!!.handleKeyDown(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
