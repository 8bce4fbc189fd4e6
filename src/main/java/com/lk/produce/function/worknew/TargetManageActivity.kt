/*
 * Hosts a tabbed pager for goal management. initViews builds the tab titles and hands them to a
 * page adapter on the view pager. It then replaces the pager's default tabs with custom views
 * whose title color and underline follow selection. Each time the screen resumes, it asks the
 * presenter for cached project data.
 */
package com.lk.produce.function.worknew

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.example.mvpcore.BaseMvpActivity
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.TabItem
import com.lk.produce.function.worknew.adapter.NewWorkPageAdapter
import com.lk.produce.function.worknew.presenter.TargetPresenter
import kotlinx.android.synthetic.main.activity_triple_manage.*
import app.common2.DoubleTapTabListener
import com.jaeger.library.StatusBarUtil

/**
 * @Description: 目标管理入口界面
 */
class TargetManageActivity : BaseMvpActivity<TargetPresenter>() {

    private lateinit var pageAdapter: NewWorkPageAdapter

    private val tabItems = mutableListOf<TabItem<Any>>()
    /**
     * Updated only when a tab becomes selected, starting at the first page.
     */
    private var currentPosition = 0   //当前页的位置

    override fun initViews() {
        val stringArray = arrayOf(R.string.triple)
        // lastIndex is 0 here, so the range is 0..0 and one tab title is added. coerceAtMost(0)
        // caps the loop at index 0 for any array length.
        for (i in 0..stringArray.lastIndex.coerceAtMost(0)) {
            tabItems.add(TabItem(resources.getString(stringArray[i])))
        }
        pageAdapter = NewWorkPageAdapter(
            this,
            supportFragmentManager,
            tabItems
        )

        // Keeps up to two pages on each side of the current one alive instead of recreating them.
        view_pager.offscreenPageLimit = 2
        view_pager.adapter = pageAdapter

        setupTabs()
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)

    }

    override fun getLayoutId(): Int = R.layout.activity_triple_manage

    override fun createPresenter(): TargetPresenter = TargetPresenter()

    private fun setupTabs() {
        tab_layout.setupWithViewPager(view_pager)
        // setupWithViewPager fills the layout with default tabs from the adapter. Clearing them
        // lets the loop below insert custom-view tabs in their place.
        tab_layout.removeAllTabs()
        tabItems.forEachIndexed { index, _ ->
            tab_layout.takeIf { it.getTabAt(index) == null }?.apply {
                val tab = newTab()
                val tabView = LayoutInflater.from(this@TargetManageActivity)
                    .inflate(R.layout.layout_triple_manage_tab, tab_layout, false)
                tab.customView = tabView
                tabView.findViewById<TextView>(R.id.tv_tittle).text = tabItems[index].title
                addTab(tab)
                // Only the first tab starts highlighted, matching the pager's initial page.
                updateTabView(tab, index == 0)
            }
        }
        // Selection changes recolor the tab views through updateTabView, while the base listener
        // still receives each event through the super calls.
        tab_layout.addOnTabSelectedListener(object : DoubleTapTabListener() {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                updateTabView(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                super.onTabUnselected(tab)
                updateTabView(tab, false)
            }
        })
    }

    /**
     * Returns early for a tab without a custom view. Otherwise it tints the title, shows the
     * underline only when selected, and records the selected position.
     */
    private fun updateTabView(tab: TabLayout.Tab, selected: Boolean) {
        (tab.customView ?: return).run {
            findViewById<TextView>(R.id.tv_tittle).setTextColor(
                getColor(
                    if (selected) R.color.color_3270cc else R.color.color_333333
                )
            )
            findViewById<View>(R.id.view_underline).apply {
                setBackgroundColor(getColor(R.color.color_3270cc))
                visibility = if (selected) View.VISIBLE else View.GONE
            }
        }

        if (selected) {
            currentPosition = tab.position
        }

    }

    /**
     * 请求项目
     */
    override fun onResume() {
        // Runs on every return to the screen, so the cached projects are requested again each
        // time, not just once.
        super.onResume()
        //获取缓存项目数据
        presenter.requestProjectCache()
    }

}
