/*
 * Shows a two-tab pager of work pages for one chosen user and keeps LoginHelper.curWorkMUser
 * pointing at that user while this screen is in front. initViews reads the user from the intent,
 * publishes it, builds the title buttons and wires the tabs. Any OK result triggers reload; a
 * result with request code 1002 first swaps the user, stores it in the intent and retitles.
 * onResume publishes the user again, and onDestroy resets the shared value only if it still holds
 * this screen's object.
 */
package com.lk.produce.function.arrangement

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.google.android.material.tabs.TabLayout
import com.jaeger.library.StatusBarUtil
import com.lk.produce.R
import com.lk.produce.bean.UserInfoDTO
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.adapter.WorkPlanPageAdapter
import com.lk.produce.function.arrangement.entity.TabItem
import com.lk.produce.function.arrangement.entity.UserDtoDTo
import com.lk.produce.function.arrangement.fragments.BaseWorkFragment

/**
 * 工作总结: the daily feed and the target list of the current work user (LoginHelper.curWorkMUser).
 * Extras: "work_switch_user" (UserDtoDTo, whose work to show; default the logged-in user) and
 * "work_type" ("okrProject" opens the target tab).
 */
class WorkPlanActivity : BaseMvpActivity<BasePresenter>() {

    lateinit var commonTitle: CommonTitleView
    private lateinit var viewPager: ViewPager
    private lateinit var pageAdapter: WorkPlanPageAdapter
    private val tabItems = mutableListOf<TabItem<Any>>()
    private lateinit var workUser: UserDtoDTo

    override fun getLayoutId(): Int = R.layout.activity_work_plan

    override fun initViews() {
        // A passed user whose userId is null is ignored, so the screen falls back to the logged-in
        // user's nickName and userId with 0.
        val user = intent.getSerializableExtra("work_switch_user") as UserDtoDTo?
        workUser = user?.takeIf { it.userId != null }
            ?: UserDtoDTo(LoginHelper.nickName, LoginHelper.userId, 0)
        // Must be set before updateTitle below, which reads LoginHelper.curWorkMUser.
        LoginHelper.curWorkMUser = workUser

        commonTitle = findViewById(R.id.common_title)
        commonTitle.getRightTextTv().apply {
            setText(R.string.work_plan_msg)
            setOnClickListener { startActivity(Intent(this@WorkPlanActivity, MsgCenterActivity::class.java)) }
        }
        commonTitle.getRightIconIv().apply {
            setImageResource(R.drawable.ic_person)
            // Passes the currently published user, which onActivityResult may have replaced since
            // initViews.
            setOnClickListener { SwitchUserActivity.start(this@WorkPlanActivity, LoginHelper.curWorkMUser) }
        }
        updateTitle()

        tabItems.add(TabItem(getString(R.string.text_daily_report)))
        tabItems.add(TabItem(getString(R.string.triple)))
        pageAdapter = WorkPlanPageAdapter(this, supportFragmentManager, tabItems)
        viewPager = findViewById(R.id.view_pager)
        // With the limit equal to the tab count (2), neither page is destroyed while the other is
        // shown, so reload can reach both.
        viewPager.offscreenPageLimit = tabItems.size
        viewPager.adapter = pageAdapter
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)
        tabItems.forEachIndexed { index, item -> tabLayout.getTabAt(index)?.text = item.title }
        if (intent.getStringExtra("work_type") == "okrProject") {
            // Index 1 is the second TabItem, built from R.string.triple.
            viewPager.currentItem = 1
        }
        StatusBarUtil.setLightMode(this)
    }

    private fun updateTitle() {
        val title = getString(R.string.work_summary)
        // For another user named Li, the title becomes "Li " followed by the summary string; a
        // null name leaves only a leading space.
        commonTitle.setTitle(
            if (LoginHelper.isWorkMySelf()) title else "${LoginHelper.curWorkMUser.name.orEmpty()} $title"
        )
    }

    /** Reloads every page from page 1 (after a write, a delete or a change of user). */
    fun reload() {
        // Only added BaseWorkFragment pages are refreshed, and the second argument is true only
        // for the page at viewPager.currentItem.
        pageAdapter.fragments.forEachIndexed { index, fragment ->
            (fragment as? BaseWorkFragment<*>)?.takeIf { it.isAdded }
                ?.refresh(null, index == viewPager.currentItem)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result changes nothing and does not reload.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 1002) {
            // If the data or its extra is missing, the method returns without reloading.
            val user = data?.getSerializableExtra("work_switch_user") as UserDtoDTo? ?: return
            LoginHelper.curWorkMUser = user
            workUser = user
            // Kept in the intent so a run of initViews with this intent starts from the switched
            // user, not the original one.
            intent.putExtra("work_switch_user", user)
            updateTitle()
        }
        // Runs for every OK result, not only request 1002.
        reload()
    }

    override fun onResume() {
        super.onResume()
        // Other screens may publish their own user; restoring it here keeps this screen's pages on
        // workUser. The guard skips the call if workUser was never assigned.
        if (::workUser.isInitialized) LoginHelper.curWorkMUser = workUser
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check leaves the value alone if another screen has already published its
        // own user object.
        if (LoginHelper.curWorkMUser === workUser) {
            LoginHelper.curWorkMUser = UserDtoDTo(LoginHelper.nickName, LoginHelper.userId, 0)
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, isSelf: Boolean, userInfo: UserInfoDTO?) {
            val intent = Intent(context, WorkPlanActivity::class.java)
            // The extra is set only for another user; isSelf true or a null userInfo opens the
            // logged-in user's work.
            if (!isSelf && userInfo != null) {
                intent.putExtra("work_switch_user", UserDtoDTo(userInfo.userName, userInfo.userId, 0))
            }
            context.startActivity(intent)
        }
    }
}
