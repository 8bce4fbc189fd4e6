/*
 * Shows the login log entries of one user picked from the statistics list. The companion start()
 * puts the picked StaticsEntity and the current filter into the intent extras "data" and
 * "filterData". initViews reads both back, and loadPage builds a query for each page from the
 * filter and the user's userId, then passes it to presenter.loadLoginLogs. initViews must run
 * before loadPage, because loadPage reads staticsEntity, which is lateinit.
 */
package com.lk.produce.login.statistics

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.BasicListActivity
import com.lk.produce.login.entity.LoginLogDetailEntity
import com.lk.produce.login.entity.StaticsEntity
import com.lk.produce.login.entity.StaticsParam
import com.lk.produce.login.statistics.adapter.StatisticsLogAdapter
import com.lk.produce.login.statistics.presenter.StatisticsPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView

class LoginStaticsDetailActivity : BasicListActivity<StatisticsPresenter, LoginLogDetailEntity, StatisticsLogAdapter>() {
    public companion object  Launcher{
        fun start(context: Context, staticsEntity: StaticsEntity?, filterData: StaticsParam){
            // A null entity means there is no user to show, so nothing is launched.
            if(staticsEntity == null){
                return
            }
            val intent = Intent(context, LoginStaticsDetailActivity::class.java)
            intent.putExtra("data", staticsEntity)
            intent.putExtra("filterData", filterData)
            context.startActivity(intent)
        }
    }

    override fun createPresenter(): StatisticsPresenter {
        return StatisticsPresenter()
    }

    /**
     * Set only in initViews, so reading it before that throws.
     */
    lateinit var staticsEntity:StaticsEntity

    private var filterParam:StaticsParam? = null
    override fun initViews() {
        super.initViews()
        findViewById<CommonTitleView>(R.id.common_title).setTitle("登录明细")
        findViewById<LinearLayout>(R.id.top_part_view).visibility = View.GONE
        findViewById<ImageView>(R.id.add_iv).visibility = View.GONE
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setBackgroundResource(R.color.color_f0f4fb)


        val staticsEntity = intent.getSerializableExtra("data")
        // If the extra is missing or not a StaticsEntity, an empty StaticsEntity is used so the
        // lateinit is always set, and queries then carry that entity's default userId.
        this.staticsEntity = staticsEntity as? StaticsEntity ?: StaticsEntity()
        filterParam = intent.getParcelableExtra("filterData")
    }

    override fun loadPage(page: Int) {
        super.loadPage(page)
        // Page and pageSize come from the base list. The filter's times and login types carry
        // over, and the two other slots stay null. A null filterParam makes all of these null.
        val param = StaticsParam(page, pageSize,null, null, filterParam?.endTm, filterParam?.startTm, filterParam?.loginTypeList)
        param.userId = this.staticsEntity.userId
        presenter.loadLoginLogs(param)
    }

    override fun createAdapter(): StatisticsLogAdapter {
        return StatisticsLogAdapter()
    }


}
