/*
 * Hosts a web page fragment. onCreate reads the WebData passed as the "WebKey" extra and closes
 * the activity with a centered message when the data is missing or its name is empty; otherwise it
 * places the fragment from WebViewFragment.newInstance into web_container. Key presses go to that
 * fragment first.
 */
package com.example.commonsdk.web

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.common2.AppFacade
import app.common2.FragmentUtils
import app.webui.WebData
import com.example.commonsdk.R

open class WebViewActivity : AppCompatActivity() {

    var webFragment: WebViewFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val web: WebData? = intent.getSerializableExtra("WebKey") as? WebData
        if (web == null || TextUtils.isEmpty(web.name)) {
            AppFacade.showCenteredMessage(this, "参数有误，url地址为空")
            this.finish()
            return
        }

        val fragment = WebViewFragment.newInstance(this, web)
        // Cleared first so that a null result from newInstance leaves no fragment for onKeyDown to
        // forward keys to.
        webFragment = null
        fragment?.let {
            webFragment = it
            FragmentUtils.replaceFragmentInActivity(
                this,
                R.id.web_container, it,
                false
            )
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (null != webFragment && webFragment!!.handleKeyDown(keyCode, event)) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
