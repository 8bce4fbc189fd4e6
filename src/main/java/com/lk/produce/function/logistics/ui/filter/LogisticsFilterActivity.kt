/*
 * Hosts the filter screen for logistics lists and picks its fragment by the runtime type of the
 * parcelable passed in. start stores the caller's current filter under the "data" extra and
 * launches through the caller's result launcher, so the result goes back to that launcher's
 * callback. initViews then shows EatInfoFilterFragment for an EatInfoParam or HotelFilterFragment
 * for a HotelParam. Any other type, or a missing extra, leaves the container empty.
 */
package com.lk.produce.function.logistics.ui.filter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.EatInfoParam
import com.lk.produce.function.logistics.entity.HotelParam
import app.common2.FragmentUtils
import app.common2.SoftKeyboardAdjuster
import com.jaeger.library.StatusBarUtil

class LogisticsFilterActivity : BaseMvpActivity<BasePresenter>() {
    override fun getLayoutId(): Int = R.layout.activity_filter

    companion object {
        /**
         * 启动过滤页面
         * @param data HotelParam 或 EatInfoParam
         */
        fun start(context: Context, resultLauncher: ActivityResultLauncher<Intent>, data: Parcelable) {
            val intent = Intent(context, LogisticsFilterActivity::class.java)
            intent.putExtra("data", data)
            resultLauncher.launch(intent)
        }
    }

    override fun initViews() {
        val param = intent.getParcelableExtra<Parcelable>("data")
        when (param) {
            is EatInfoParam -> {
                val fragment = EatInfoFilterFragment()
                // The fragment gets the full intent extras, so it finds the same parcelable under
                // "data".
                fragment.arguments = intent.extras
                FragmentUtils.replaceFragmentInActivity(this, R.id.container, fragment, false)
            }

            is HotelParam -> {
                val fragment = HotelFilterFragment()
                fragment.arguments = intent.extras
                FragmentUtils.replaceFragmentInActivity(this, R.id.container, fragment, false)
            }
        }
        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null)
        StatusBarUtil.setTransparent(this)
        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
    }
}
