/*
 * Shows the order number passed to start, copies it to the clipboard from the copy button, and
 * leaves the screen from the close button just as the back key would.
 */
package com.lk.produce.function.inventory

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import app.common2.ClipboardUtils
import app.common2.setSafeClickListener
import com.jaeger.library.StatusBarUtil

/**
 * 提交订单成功页
 */
class OrderSuccessActivity : BaseMvpActivity<BasePresenter>() {
    override fun getLayoutId(): Int {
        return 2131427445
    }

    companion object {
        fun start(context: Context, orderNo: String) {
            val intent = Intent(context, OrderSuccessActivity::class.java)
            intent.putExtra("orderNo", orderNo)
            context.startActivity(intent)
        }
    }

    override fun initViews() {
        // Null if the screen was started without the extra, in which case the view is empty and
        // null is what the copy button passes on.
        val orderNo = intent.getStringExtra("orderNo")
        findViewById<TextView>(R.id.order_no_tv).text = orderNo
        findViewById<TextView>(R.id.copy_tv).setSafeClickListener { view-> copyText(orderNo, view) }
        findViewById<TextView>(R.id.close_tv).setSafeClickListener { view -> onCloseClicked(view) }
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    private fun copyText(text: String?, btn: View) {
        // The second argument is the message passed along with the copied text.
        ClipboardUtils.copyToClipboard(text, "内容已复制")
    }

    /**
     * 点击关闭按钮
     */
    private fun onCloseClicked(btn: View) {
        onBackPressed()
    }

}
