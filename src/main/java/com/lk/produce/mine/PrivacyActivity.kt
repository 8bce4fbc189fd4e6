/*
 * Shows a fixed list of agreement rows (user agreement, privacy policy, personal-info sharing),
 * reusing MineBaseAdapter from the profile tab. A WeChat unbind row is added when
 * HttpConstants.isTest is set. A tap reads the row's permission string. The agreement rows open
 * through AgreementHelper, passing a flag from SplitRuleManager.isSupported. The unbind row calls
 * unbindWechat on the LoginPresenter.
 */
package com.lk.produce.mine

import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.AgreementHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.login.ui.LoginPresenter
import com.lk.produce.mine.adapter.MineBaseAdapter
import com.lk.produce.mine.entity.ItemMineEntity
import com.lk.produce.util.ItemDecoration
import com.jaeger.library.StatusBarUtil
import app.common2.AppFacade
import app.common2.SplitRuleManager

class PrivacyActivity : BaseMvpActivity<LoginPresenter?>() {
    /**
     * Filled once in initViews in display order; click positions index into it.
     */
    private val items: MutableList<ItemMineEntity?> = ArrayList()

    override fun getLayoutId(): Int
        = 2131427450

    override fun initViews() {
        items.add(
            ItemMineEntity(
                2131165857,
                getString(2131755959),
                "useragreement"
            )
        )
        items.add(
            ItemMineEntity(
                2131165667,
                getString(2131755702),
                "privacy"
            )
        )
        items.add(
            ItemMineEntity(
                2131165557,
                getString(2131755418),
                "share"
            )
        )
        // The unbind row exists only when HttpConstants.isTest is true, so position 3 is reachable
        // only then.
        if(HttpConstants.isTest) {
            items.add(ItemMineEntity(2131165854, getString(2131755950), "unbindWechat"))
        }
        ItemDecoration.decorate(findViewById(R.id.rv_list))
        findViewById<RecyclerView>(R.id.rv_list).setLayoutManager(LinearLayoutManager(this))
        val mineBaseAdapter = MineBaseAdapter(2131427693, items)
        findViewById<RecyclerView>(R.id.rv_list).setAdapter(mineBaseAdapter)
        findViewById<RecyclerView>(R.id.rv_list).setNestedScrollingEnabled(true)
        mineBaseAdapter.setOnItemClickListener { adapter, view, position ->
            onMenuItemClick(this, adapter, view, position)
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    private fun onMenuItemClick(
        activity: PrivacyActivity,
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        val entity = activity.items[position]
        val permission = entity!!.permission
        if ("privacy" == permission) {
            // Each agreement row passes the isSupported flag, computed at tap time, to its
            // AgreementHelper call.
            val flag = SplitRuleManager.isSupported(activity)
            AgreementHelper.openPrivacyPolicy(activity, flag)
        }
        if ("useragreement" == permission) {
            val flag = SplitRuleManager.isSupported(activity)
            AgreementHelper.openUserAgreement(activity, flag)
        }
        if ("share" == permission) {
            val flag = SplitRuleManager.isSupported(activity)
            AgreementHelper.openPersonalInfo(activity, flag)
        }

        if ("unbindWechat" == permission) {
            // Without a stored openId the user is told to log in with WeChat first and no request
            // is sent; the ?: "" below only satisfies the non-null parameter.
            if (TextUtils.isEmpty(LoginHelper.openId)) {
                AppFacade.showCenteredMessage(null, "先微信登录")
                return
            }
            activity.presenter!!.unbindWechat(LoginHelper.openId ?: "")
        }
    }

    override fun createPresenter(): LoginPresenter? {
        return LoginPresenter()
    }
}
