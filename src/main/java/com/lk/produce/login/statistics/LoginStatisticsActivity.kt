package com.lk.produce.login.statistics

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import app.common2.LoadingDialog
import app.common2.setSafeClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.BasicListActivity
import com.lk.produce.login.entity.StaticsEntity
import com.lk.produce.login.entity.StaticsParam
import com.lk.produce.login.statistics.adapter.StatisticsAdapter
import com.lk.produce.login.statistics.presenter.StatisticsPresenter
import com.chad.library.adapter.base.listener.OnItemClickListener

class LoginStatisticsActivity : BasicListActivity<StatisticsPresenter, StaticsEntity, StatisticsAdapter>() {

    override fun createPresenter(): StatisticsPresenter {
        return StatisticsPresenter()
    }

    override fun initViews() {
        super.initViews()
        findViewById<CommonTitleView>(R.id.common_title).setTitle("登录统计")
        findViewById<ImageView>(R.id.add_iv).visibility = View.GONE

        loadingDialog = LoadingDialog(this)


        // The first load has no filter, since every filter field is null. Page and pageSize are
        // the base list's values when this runs.
        filterData = StaticsParam(page, pageSize, null, null, null, null, null)
        // Lists login statistics per user, one page at a time, with a filter button and row taps
        // that open the detail screen. filterData is the state they share: initViews creates it,
        // loadPage writes the page and search keyword into it, the filter result replaces it, and
        // the detail screen receives it. The filter screen is opened through filterLauncher. When
        // it returns RESULT_OK, filterData is swapped and the list reloads from page 1.
        adapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // getItemOrNull gives null for a position with no row. The safe cast and return
                // then ignore the tap.
                val staticsEntity = adapter.getItemOrNull(position) as? StaticsEntity ?: return
                // Passes the current filterData, so the detail list uses the same time range and
                // login types as this list.
                LoginStaticsDetailActivity.start(this@LoginStatisticsActivity, staticsEntity, filterData)
            }
        })

        findViewById<LinearLayout>(R.id.filter_container).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.add_iv).visibility = View.GONE
        // Inflated with attachToRoot false so the next line can add it to the container exactly
        // once.
        filterView = LayoutInflater.from(this).inflate(R.layout.include_filter_tv, findViewById<LinearLayout>(R.id.filter_container), false)
        findViewById<ViewGroup>(R.id.filter_container).addView(filterView)
        filterView.setSafeClickListener { onFilterClick(it) }
        // The selected state shows whether a filter is active, and it starts off.
        filterView.isSelected = false
    }

    private lateinit var filterView :View

    override fun createAdapter(): StatisticsAdapter {
        return StatisticsAdapter()
    }


    private lateinit var filterData:StaticsParam
    override fun loadPage(page: Int) {
        super.loadPage(page)
        // The loading dialog shows only for a fresh first page, not for load-more pages.
        if(page == 1){
            showLoading()
        }
        // filterData is changed in place, so the filter and detail screens get the latest page and
        // keyword.
        filterData.pageNum = page
        filterData.keyword = searchKeyword
        presenter.loadLoginStatistics(filterData)
    }



    private fun onFilterClick(view: View){
        LoginLogisticsFilterActivity.start(this@LoginStatisticsActivity, filterLauncher, filterData)
    }


    /**
     * Registered in a property initializer, so the launcher exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        if (it.resultCode == Activity.RESULT_OK) {
            val param = it.data?.getParcelableExtra<StaticsParam>("data")
            if(param == null){
                filterView.isSelected = false
                // No param in the result clears the filter: page 1 with the current pageSize and
                // the other fields left at their defaults.
                filterData = StaticsParam(1, pageSize)
            }else{
                filterView.isSelected = true
                filterData = param
            }
            // Both results reload from page 1. Any result other than RESULT_OK leaves the filter
            // and the list unchanged.
            loadPage(1)
        }
    }
}
