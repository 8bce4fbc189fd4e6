/*
 * Hosts a WebViewFragment for the WebData passed in the intent under "WebKey". If the data or its
 * name is missing, the activity shows a message and closes. Key presses go to the fragment first
 * and reach the default handling only when the fragment does not consume them.
 */
package com.lk.produce.fullscreen

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.common2.AppFacade
import app.common2.FragmentUtils
import app.webui.WebData
import com.example.commonsdk.web.WebViewFragment
import com.lk.produce.R

class FullScreenWebActivity : AppCompatActivity(){
    private var webViewFragment : WebViewFragment?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.half_screen_web_act)

        val webData = intent.getSerializableExtra("WebKey") as? WebData

        // An empty name is rejected together with missing data. The return stops onCreate after
        // finish().
        if(webData==null|| TextUtils.isEmpty(webData.name)){
            AppFacade.showCenteredMessage(this,"参数有误，url地址为空")
            finish()
            return
        }

        webViewFragment = WebViewFragment.newInstance(this,webData)
        if(webViewFragment!=null) {
            FragmentUtils.replaceFragmentInActivity(this, R.id.content, webViewFragment!!, false)
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When handleKeyDown returns true, super.onKeyDown is not called; false or a missing
        // fragment falls through to it.
        return webViewFragment?.handleKeyDown(keyCode,event)?:false || super.onKeyDown(keyCode, event)
    }
}
