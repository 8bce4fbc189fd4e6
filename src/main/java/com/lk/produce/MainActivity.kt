/*
 * Main screen with two bottom tabs, home and mine. initTabs creates their fragments, and
 * FragmentUtils.switchFragment shows them in mFrameLayout. fragments and mTabList are filled in
 * the same order, so a tab view's index in mTabList picks its fragment. selectTab keeps
 * currentFragment, currentTabIndex and the tabs' selected flags in step. EventBus events switch
 * tabs or pass login changes to the tab fragments. Push intents go to PushLogicHelper at launch
 * and on onNewIntent, and closing with the back key takes two presses within two seconds.
 */
package com.lk.produce

import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import badge.NotificationHelper
import app.common2.AppFacade
import app.common2.BaseApp
import app.common2.FragmentUtils
import app.common2.ListUtils
import app.offline.PendingTaskRunner
import app.privacy2.PrivacyManager
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.core.BasicPresenter
import com.lk.produce.core.ITabFragmentFlag
import com.lk.produce.core.umeng.push.PushLogicHelper
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.event.LoginStateChangeEvent
import com.lk.produce.event.SwitchTabBean
import com.lk.produce.home.HomeFragment
import com.lk.produce.mine.MineFragment
import com.lk.produce.update.UpdatePresenter
import com.jaeger.library.StatusBarUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseMvpActivity<MainPresenter>() {

    private val TAG = "MainActivity"
    private lateinit var homeTabFragment: HomeFragment
    private lateinit var mineTabFragment: MineFragment
    private val fragments = ArrayList<Fragment>()
    private val mTabList = ArrayList<View>()
    private var currentFragment: Fragment? = null
    private var currentTabIndex = -1
    private var lastBackTime: Long = 0
    private var basicPresenter = BasicPresenter()
    private lateinit var updatePresenter: UpdatePresenter

    override fun isEventBusEnabled(): Boolean = true

    override fun createPresenter() = MainPresenter()

    override fun getLayoutId() = R.layout.mvp__activity_main

    override fun initViews() {
        updatePresenter = UpdatePresenter(this)
        // initTabs must run first, because selectTab below indexes mTabList and fragments, which
        // are empty until then.
        initTabs()
        val homeTab = findViewById<LinearLayout>(R.id.homeTabIcon)
        selectTab(homeTab, mTabList.indexOf(homeTab))
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)

        // Posting to the frame layout's queue runs push handling later on the main thread, after
        // initViews has returned.
        findViewById<FrameLayout>(R.id.mFrameLayout).post {
            handlePushIntent()
        }

        // The update check starts here only once privacy consent has been given.
        if (PrivacyManager.hasAgreedPrivacy()) {
            updatePresenter.startCheck()
        }

        NotificationHelper.showNotificationTip(this)
    }

    override fun initData() {
        super.initData()

        PendingTaskRunner.register(BaseApp.instance)
    }

    private fun handlePushIntent() {
        PushLogicHelper.mainPushDeal(this, intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        PushLogicHelper.mainPushDeal(this, intent)
    }

    private fun initTabs() {
        homeTabFragment = HomeFragment()
        mineTabFragment = MineFragment()
        fragments.add(homeTabFragment)
        fragments.add(mineTabFragment)

        val homeTabIcon = findViewById<LinearLayout>(R.id.homeTabIcon)
        val mineTabIcon = findViewById<LinearLayout>(R.id.mineTabIcon)
        homeTabIcon.setOnClickListener(tabClickListener)
        mineTabIcon.setOnClickListener(tabClickListener)

        mTabList.add(homeTabIcon)
        mTabList.add(mineTabIcon)
    }


    /**
     * indexOf gives 0 for the home tab view and 1 for the mine tab, matching the order of
     * fragments.
     */
    private val tabClickListener = View.OnClickListener { view ->
        val index = mTabList.indexOf(view)
        selectTab(view, index)
    }


    fun selectTab(view: View, index: Int) {
        // A tab that is already selected does not switch again; a current fragment implementing
        // ITabFragmentFlag gets onTabReselected instead.
        if (view.isSelected) {
            Log.i(TAG, "switchTab: $index 相同tab重复点击")
            if (currentFragment is ITabFragmentFlag) {
                (currentFragment as ITabFragmentFlag).onTabReselected()
            }
            return
        }

        if (shouldInterceptSwitch(fragments, index)) {
            Log.i(TAG, "拦截切换")
            return
        }
        FragmentUtils.switchFragment(
            supportFragmentManager, fragments, index, R.id.mFrameLayout,
            0, 0
        )
        currentFragment = fragments[index]
        currentTabIndex = index
        // Marks only the chosen view as selected and clears the other, so clicking it again takes
        // the reselect path above.
        mTabList.forEachIndexed { _, tab -> tab.isSelected = tab == view }
    }

    /**
     * 拦截切换
     */
    private fun shouldInterceptSwitch(fragments: ArrayList<Fragment>, index: Int): Boolean {
        return false
    }

    /**
     * 登录、退出事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginStateChange(event: LoginStateChangeEvent) {
        // Fragments not yet added to the fragment manager are skipped.
        if (!ListUtils.isEmpty(fragments)) {
            fragments.forEach { f ->
                if (f is ITabFragmentFlag && f.isAdded) {
                    f.setRefreshing(event.isLogin)
                }
            }
        }
    }

    /**
     * 切换tab页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun switchTab(bean: SwitchTabBean) {
        // A null tabIndex ends the handler. Index 2 fails the range check because there are only
        // two tabs. The current index is ignored so that the event does not fall into selectTab's
        // reselect path.
        val index = bean.tabIndex?.index ?: return
        if (index < 0 || mTabList.size <= index) return
        if (index == currentTabIndex) return

        val view = mTabList[index]
        selectTab(view, index)
    }

    override fun onResume() {
        super.onResume()

        // User data is fetched only while logged in, but the global config is requested on every
        // resume.
        if (LoginHelper.isLogin) {
            presenter.fetchUserZhEn()
        }

        basicPresenter.requestGlobalConfig()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // 处理系统返回事件
                handleBackPress()
                // super.onKeyDown is skipped for the back key, so whether the activity closes is
                // decided only by handleBackPress.
                false
            }

            else -> super.onKeyDown(keyCode, event)
        }

    }

    private fun handleBackPress() {
        // 处理返回按钮的逻辑
        if ((System.currentTimeMillis() - lastBackTime) > 2000) {
            // lastBackTime starts at 0, so the first press always shows the hint. With presses at
            // 10000 ms and 11500 ms, the gap is 1500, so the second press finishes. A second press
            // at 12500 ms has a gap of 2500, so it shows the hint again and restarts the window.
            AppFacade.showCenteredMessage(this, getString(R.string.exit_hint_text))
            lastBackTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.i(TAG, "onConfigurationChanged: $newConfig")
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        Log.i(TAG, "onMultiWindowModeChanged: $isInMultiWindowMode")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears PendingTaskRunner's pending tasks when this activity is destroyed; registration
        // happened in initData.
        PendingTaskRunner.clearPendingTask()
    }
}
