/*
 * Fills the about screen with three lines. The first is a filing-number line that copies the
 * number to the clipboard when tapped, but only after the privacy terms are accepted. The other
 * two are text lines whose embedded URL is colored and made tappable. Tapping a URL opens
 * WebViewActivity with a WebData carrying that URL, guarded against repeated taps within 300 ms.
 * The status bar is made translucent and light after the views are filled.
 */
package com.lk.produce.mine

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.example.commonsdk.web.WebViewActivity
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import app.privacy2.PrivacyManager
import com.jaeger.library.StatusBarUtil
import app.common2.ClipboardUtils
import app.common2.setSafeClickListener
import app.webui.WebData

class AboutUsActivity : BaseMvpActivity<BasePresenter>() {
    private val tag = AboutUsActivity::class.java.simpleName
    override fun getLayoutId(): Int
        = 2131427359

    override fun initViews() {
        findViewById<TextView>(R.id.beian_code_tv).text = "App备案编号：粤ICP备0000000000号-1A"
        findViewById<TextView>(R.id.beian_code_tv).setSafeClickListener { view -> onBeianCodeClick(view) }
        val lines = arrayOf(
            "示例企业官网：https://www.sample-corp.example/sc/",
            "查询链接：https://beian.miit.gov.cn"
        )
        var j = 0
        for (content in lines) {
            // i is the 0-based index of this line (0 for the company site, 1 for the lookup link);
            // j has already moved on, so j - 1 below equals i.
            val i = j++
            val spannable = SpannableString(content)
            val link: String =
                if (j - 1 == 0) "https://www.sample-corp.example/sc/" else "https://beian.miit.gov.cn"
            // Offset of the URL inside its line; the color span and the click span both cover
            // start until start + link.length, so only the URL part is tinted and reacts to taps.
            val start = spannable.indexOf(link)
            spannable.setSpan(
                ForegroundColorSpan(resources.getColor(2131034233)),
                start,
                start + link.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(object : ClickableSpan() {
                // Each of the two links gets its own span object and so its own tap timestamp.
                private var lastClickTime: Long = 0
                override fun onClick(widget: View) {
                    val now = System.currentTimeMillis()
                    if (now - lastClickTime > 300) { //防止多次点击
                        val intent = Intent(this@AboutUsActivity, WebViewActivity::class.java)
                        val webData = WebData()
                        webData.name = link
                        // name carries the tapped URL and encoding a label picked by the line
                        // index; the pair is handed over under the extra key WebKey.
                        webData.encoding = if (i == 0) "示例企业" else "备案查询"
                        intent.putExtra("WebKey", webData)
                        startActivity(intent)
                    }
                    // Stored on every tap, accepted or not, so taps at 1000, 1200 and 1400 ms open
                    // the page only at 1000, since each later tap is within 300 ms of the one
                    // before; the initial 0 lets the first tap through.
                    lastClickTime = now
                }

                override
                // Empty body, so the default ClickableSpan styling (link color and underline) is
                // not applied and the ForegroundColorSpan color shows without an underline.
                fun updateDrawState(ds: TextPaint) {}
            }, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val view = if (i == 0) findViewById<TextView>(R.id.lk_company_tv) else findViewById(R.id.beian_link_tv)
            view.text = spannable
            // A ClickableSpan only receives taps when its TextView uses LinkMovementMethod.
            view.movementMethod = LinkMovementMethod.getInstance()
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    private fun onBeianCodeClick(view: View) {
        // Before privacy consent the tap does nothing at all.
        if (PrivacyManager.hasAgreedPrivacy()) {
            val beianCode = "粤ICP备0000000000号-1A"
            ClipboardUtils.copyToClipboard(beianCode, "copy success")
        }
    }
}
