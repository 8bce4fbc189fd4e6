package com.lk.produce.core.doc

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent

import androidx.appcompat.app.AppCompatActivity

import com.example.commonsdk.web.WebViewFragment
import com.lk.produce.R

import h.e.a.d1.d_2
import h.e.a.p0
import h.e.a.s

class PdfWebViewActivity : AppCompatActivity() {
    var webFragment: WebViewFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_web)
        // A missing or wrongly typed extra casts to null, so the activity shows a message and
        // closes.
        val params = intent.getSerializableExtra("WebKey") as? d_2
        if (params == null || TextUtils.isEmpty(params.a)) {
            p0.d(this@PdfWebViewActivity, "参数有误，url地址为空")
            finish()
            return
        }
        webFragment = WebViewFragment.O(this, params)
        if (webFragment != null) {
            s.a(this, R.id.h5_content_layout, webFragment!!, false)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Keys go to the fragment first; when its L returns true, the activity's default handling
        // is skipped.
        if (webFragment != null && webFragment!!.L(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
