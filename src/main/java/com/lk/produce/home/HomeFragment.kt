/*
 * Shows the home tab: a list of sections from the presenter's permission load and a horizontal
 * strip of daily progress. load asks the presenter for both. onSuccess routes each reply by its
 * tag, replacing the sections, filling the strip, or opening a web page for the GuanYuan link.
 * Reselecting the tab scrolls to the top and refreshes, while selecting it resets the permission
 * cache with the given flag, clears the strip and loads as a first load.
 */
package com.lk.produce.home

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.RefreshType
import app.webui.WebData
import com.example.commonsdk.web.WebViewActivity
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.core.ITabFragmentFlag
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.guanyuan.entity.GuanYuanResp
import com.lk.produce.home.adapter.HomeContentAdapter
import com.lk.produce.home.adapter.WorkProgressAdapter
import com.lk.produce.home.entity.DailyProgressEntity
import com.lk.produce.home.entity.HomeEntity
import com.lk.produce.home.entity.ItemHomeEntity
import mvp.ApiResponse
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home tab: the user's sections (guest sections when logged out) from HomePresenter, the
 * daily progress of the logged-in user, and the unread counts on the items.
 */
class HomeFragment : BaseMvpFragment<HomePresenter>(), ITabFragmentFlag {

    /**
     * Backs contentAdapter: the adapter is built on this list, and each permission reply clears
     * and refills it.
     */
    private val sections: MutableList<HomeEntity> = ArrayList()
    private lateinit var contentAdapter: HomeContentAdapter
    private val progressAdapter = WorkProgressAdapter()

    override fun createPresenter() = HomePresenter()

    override fun isEventBusEnabled() = true

    override fun createView(inflater: LayoutInflater): View = inflater.inflate(R.layout.fragment_home, null)

    override fun initView(rootView: View) {
        contentAdapter = HomeContentAdapter(R.layout.item_home_content, sections)
        val rvHome = rootView.findViewById<RecyclerView>(R.id.rv_home)
        rvHome.layoutManager = LinearLayoutManager(context)
        rvHome.isNestedScrollingEnabled = false
        rvHome.adapter = contentAdapter

        val rvProgress = rootView.findViewById<RecyclerView>(R.id.rv_progress)
        rvProgress.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvProgress.adapter = progressAdapter
    }

    override fun initData() {
        load(RefreshType.FIRST)
    }

    private fun load(type: RefreshType) {
        // A first load keeps the presenter's cache as it is; onTabSelected resets the cache itself
        // before its FIRST load.
        if (type != RefreshType.FIRST) {
            // rebuilt even with the same permissions, so the unread counts are read again
            presenter.resetPermissionCache(true)
        }
        presenter.loadPermission(type)
        presenter.loadDailyProgress(type)
    }

    override fun onTabReselected() {
        view?.findViewById<NestedScrollView>(R.id.home_scroll)?.scrollTo(0, 0)
        load(RefreshType.REFRESH)
    }

    /** Login or logout: the other account's sections and progress go. */
    override fun onTabSelected(refresh: Boolean) {
        presenter.resetPermissionCache(refresh)
        // The previous account's progress goes at once, and the strip stays hidden until a
        // non-empty list arrives for a logged-in user.
        progressAdapter.setList(null)
        view?.findViewById<View>(R.id.progress_lay)?.visibility = View.GONE
        load(RefreshType.FIRST)
    }

    /** The GuanYuan item, posted by HomeContentAdapter. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGuanYuanClick(entity: ItemHomeEntity) {
        // Only the resumed fragment answers, so a hidden tab still subscribed to the event does
        // not open the page as well.
        if (isResumed) presenter.loadGuanYuanUrl()
    }

    override fun onSuccess(data: Any?) {
        val response = data as? ApiResponse<*> ?: return
        when (response.tag) {
            "permission" -> {
                // Cleared first, so a missing or non-list payload leaves the sections empty rather
                // than stale.
                sections.clear()
                @Suppress("UNCHECKED_CAST")
                (response.data as? List<HomeEntity>)?.let { sections.addAll(it) }
                contentAdapter.setList(sections)
            }

            "work-progress-success" -> {
                // A payload that is not a list returns early, leaving the strip and its visibility
                // as they were.
                @Suppress("UNCHECKED_CAST")
                val list = response.data as? List<DailyProgressEntity> ?: return
                progressAdapter.setList(list)
                view?.findViewById<View>(R.id.progress_lay)?.visibility =
                    if (LoginHelper.isLogin && list.isNotEmpty()) View.VISIBLE else View.GONE
            }

            "guan-yuan-success" -> {
                // The url goes in WebData.name and the fixed label in encoding, sent under the
                // "WebKey" extra.
                val resp = response.data as? GuanYuanResp ?: return
                val webData = WebData()
                webData.name = resp.guanBiUrl
                webData.encoding = "观远数据"
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("WebKey", webData)
                startActivity(intent)
            }
        }
    }

}
