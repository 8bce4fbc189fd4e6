/*
 * Hosts a two-tab filter screen and hands the chosen filter back to its caller through setResult.
 * initViews wires the ViewPager2, the TabLayout and the three buttons, and setupTabs swaps in
 * custom tab views whose styling keeps selectedTab current. Clear, query and save all act on the
 * page at selectedTab. Query finishes at once with flag "query-filter". Save asks for a title,
 * sends the filter to the presenter, and finishes with flag "add-filter" only after onSuccess sees
 * the "add-filter-success" tag.
 */
package com.lk.produce.function.scheduling

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.example.mvpcore.BaseMvpActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lk.produce.R
import com.lk.produce.function.scheduling.adapter.FilterFragmentAdapter
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import com.lk.produce.function.scheduling.presenter.SchedulingAddFilterPresenter
import app.common2.DoubleTapTabListener
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener
import dialog.TitleInputDialog
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil

class SchedulingFilterActivity :
	BaseMvpActivity<SchedulingAddFilterPresenter>(),
	View.OnClickListener {
	
	override fun getLayoutId(): Int = R.layout.activity_scheduling_filter
	
	override fun createPresenter() = SchedulingAddFilterPresenter()
	
	/**
	 * Set only by updateTabStyle and read by onClick to choose which page to clear, query or save;
	 * it starts at 0, the first tab.
	 */
	private var selectedTab = 0
	
	private lateinit var tabTitles: Array<String>
	
	private lateinit var fragmentAdapter: FilterFragmentAdapter
	
	override fun initViews() {
		loadingDialog = LoadingDialog(this)
		val ivBack = findViewById<ImageView>(R.id.common_iv_back)
		ivBack.setSafeClickListener { onBackPressed() }
		tabTitles = arrayOf(getString(R.string.fuzzy_filter), getString(R.string.precise_screening))
		
		findViewById<ViewPager2>(R.id.view_pager).apply {
			// With only two pages, a limit of 1 keeps the page beside the current one built, so
			// both pages normally stay alive and keep their input.
			offscreenPageLimit = 1
		}
		
		// 初始化适配器
		val intent = getIntent()
		fragmentAdapter = FilterFragmentAdapter(tabTitles, this, intent)
		findViewById<ViewPager2>(R.id.view_pager).adapter = fragmentAdapter
		
		// 关联TabLayout与ViewPager2
		TabLayoutMediator(
			findViewById(R.id.tab_layout),
			findViewById(R.id.view_pager),
			TabLayoutMediator.TabConfigurationStrategy { tab, position -> configureTab(tab, position) }
		).attach()
		setupTabs()
		
		val data: ScheduleFilterResp? = getIntent()?.getParcelableExtra<ScheduleFilterResp?>("data")
		// A passed filter with searchType 2 opens on the second tab without animation; any other
		// value, or no extra, stays on tab 0, matching the mapping onClick writes.
		if (data?.searchType == 2) {
			findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(1, false)
		}
		findViewById<Button>(R.id.clear_filter_bt).setOnClickListener(this)
		findViewById<Button>(R.id.save_filter_bt).setOnClickListener(this)
		findViewById<Button>(R.id.query_filter_bt).setOnClickListener(this)
		
		SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
		
		StatusBarUtil.setTranslucentForImageView(this, 0, null)
		StatusBarUtil.setLightMode(this)
	}
	
	// Tabs are rebuilt with custom views in setupTabs()
	private fun configureTab(tab: TabLayout.Tab, position: Int) {
	}
	
	fun setupTabs() {
		// Since every tab is removed first, the getTabAt(i) == null check below holds on each pass
		// and every title gets a fresh custom tab.
		findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
		val len = tabTitles.size
		for (i in 0 until len) {
			if (findViewById<TabLayout>(R.id.tab_layout).getTabAt(i) == null) {
				val tab = findViewById<TabLayout>(R.id.tab_layout).newTab()
				val tabView = LayoutInflater.from(this)
					.inflate(R.layout.item_blueprint_tablayout, findViewById(R.id.tab_layout), false)
				tab.customView = tabView
				val cTitle = tabView.findViewById<TextView>(R.id.tab_text)
				cTitle.text = tabTitles[i]
				findViewById<TabLayout>(R.id.tab_layout).addTab(tab)
				// The listener is registered only after this loop, so the first tab's selected
				// style is applied here by hand.
				updateTabStyle(tab, i == 0)
			}
		}
		findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : DoubleTapTabListener() {
			override fun onTabSelected(tab: TabLayout.Tab) {
				super.onTabSelected(tab)
				updateTabStyle(tab, true)
			}
			
			override fun onTabUnselected(tab: TabLayout.Tab) {
				super.onTabUnselected(tab)
				updateTabStyle(tab, false)
			}
		})
	}
	
	/**
	 * Colours the title by selection, shows the bottom line only when selected, and records the
	 * selected position; a tab without a custom view is left alone.
	 */
	private fun updateTabStyle(tab: TabLayout.Tab, isSelected: Boolean) {
		val rootView = tab.customView ?: return
		val titleView = rootView.findViewById<TextView>(R.id.tab_text)
		val bottomLine = rootView.findViewById<View>(R.id.bottom_line)
		titleView.setTextColor(getColor(if (isSelected) R.color.color_0758BA else R.color.black_text_color))
		bottomLine.setBackgroundColor(getColor(R.color.color_0758BA))
		bottomLine.setVisibility(if (isSelected) View.VISIBLE else View.GONE)
		if (isSelected) {
			selectedTab = tab.position
		}
	}
	
	override fun onClick(v: View) {
		if (v.id == R.id.clear_filter_bt) {
			fragmentAdapter.getFragment(selectedTab)?.reset()
		} else if (v.id == R.id.query_filter_bt) {
			// Returns without a result if the page cannot be found or collectKeyWords gives null.
			val keyWordses = fragmentAdapter.getFragment(selectedTab)?.collectKeyWords() ?: return
			val intent = Intent()
			intent.putExtra("flag", "query-filter")
			val resp = ScheduleFilterResp().apply {
				this.keyWordses = keyWordses
				// Tab 0 becomes searchType 1 and tab 1 becomes 2, the mapping initViews reads to
				// pick its starting tab.
				searchType = if (selectedTab == 0) 1 else 2
				type = 1
			}
			intent.putExtra("data", resp)
			setResult(Activity.RESULT_OK, intent)
			finish()
		} else if (v.id == R.id.save_filter_bt) {
			val data = fragmentAdapter.getFragment(selectedTab)?.buildFilterResp() ?: return
			// No result is set here; the screen closes only once the presenter's save reaches
			// onSuccess.
			TitleInputDialog(this) { saveFilter(data, it) }.show()
		}
	}
	
	private fun saveFilter(filter: ScheduleFilterResp, title: String) {
		filter.title = title
		getPresenter().addFilter(filter)
	}
	
	override fun onSuccess(response: Any?) {
		super<BaseMvpActivity>.onSuccess(response)
		if (response is ApiResponse<*>) {
			if (response.tag == "add-filter-success") {
				// The cast with as throws if the presenter puts any other type in data for this
				// tag.
				val data = response.data as ScheduleFilterResp
				val intent = Intent()
				intent.putExtra("flag", "add-filter")
				intent.putExtra("data", data)
				setResult(Activity.RESULT_OK, intent)
				finish()
			}
		}
	}
}
