/*
 * Shows a paged list of meal records with summary counts in a header above it. initViews sets
 * eatInfoParam to today's date range and adds a filter button and the header view. loadPage copies
 * paging values into that same param, limits it to the current user unless they are a logistics
 * admin, and asks the presenter to load. The filter button opens LogisticsFilterActivity with the
 * param, and its result either rebuilds the param or merges the filter fields into it before
 * reloading page 1. eatInfoParam, filterView and topInfoView are lateinit and set only in
 * initViews, so loadPage, the filter result and onSuccess all depend on it having run first.
 */
package com.lk.produce.function.logistics.ui.info

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts

import mvp.ApiResponse

import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.BasicListActivity
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.logistics.adapter.EatInfoAdapter
import com.lk.produce.function.logistics.entity.EatInfoEntity
import com.lk.produce.function.logistics.entity.EatInfoParam
import com.lk.produce.function.logistics.presenter.EatPresenter
import com.lk.produce.function.logistics.ui.filter.LogisticsFilterActivity

import app.common2.setSafeClickListener

import java.text.SimpleDateFormat
import java.util.Calendar

class EatInfoActivity : BasicListActivity<EatPresenter, EatInfoEntity.EatInfoDTO, EatInfoAdapter>() {
    private lateinit var filterView: View
    private lateinit var eatInfoParam: EatInfoParam
    private lateinit var topInfoView: View
    /**
     * Registered as a field initializer, so registration happens while the activity is
     * constructed, as the Activity Result API requires.
     */
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onFilterResult(result)
    }

    fun onFilterClick(view: View) {
        LogisticsFilterActivity.start(this, filterLauncher, eatInfoParam)
    }

    private fun onFilterResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            // The extra is read as Parcelable and then cast safely, so a missing extra or one of
            // another type gives null and takes the reset branch.
            when (val data = result.data?.getParcelableExtra<Parcelable>("data") as? EatInfoParam) {
                null -> {
                    filterView.isSelected = false
                    // Clearing the filter rebuilds the param from paging and keyword alone, so the
                    // dates set in initViews are not carried over, and the button shows as
                    // unselected.
                    eatInfoParam = EatInfoParam(page, pageSize, searchKeyword)
                }
                else -> {
                    filterView.isSelected = true
                    // Only the four filter fields are copied onto the existing object, so its
                    // paging values, keyword and any userId stay as they were.
                    with(eatInfoParam) {
                        endTm = data.endTm
                        startTm = data.startTm
                        type = data.type
                        mealType = data.mealType
                    }
                }
            }
            // Reloads from page 1 because pages fetched under the old filter no longer match.
            loadPage(1)
        }
    }

    override fun initViews() {
        super.initViews()
        findViewById<CommonTitleView>(R.id.common_title).setTitle(resources.getString(R.string.eat_info))
        Calendar.getInstance().apply {
            // Today's date is used as both start and end, so the first load covers only today.
            val date = SimpleDateFormat("yyyy-MM-dd").format(time)
            eatInfoParam = EatInfoParam().apply {
                startTm = date
                endTm = date
            }
        }

        //筛选区域
        findViewById<LinearLayout>(R.id.filter_container).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.add_iv).visibility = View.GONE
        // Inflated with attachToRoot false so the container's layout params apply, then added
        // explicitly on the next line.
        filterView = LayoutInflater.from(this).inflate(R.layout.filter_view_layout, findViewById<LinearLayout>(R.id.filter_container), false)
        findViewById<LinearLayout>(R.id.filter_container).addView(filterView)
        filterView.setSafeClickListener { onFilterClick(it) }
        // Starts selected because the default today range counts as an active filter.
        filterView.isSelected = true

        //筛选区域以下
        findViewById<LinearLayout>(R.id.additional_ll).visibility = View.VISIBLE
        topInfoView = LayoutInflater.from(this).inflate(R.layout.view_top_info, findViewById<LinearLayout>(R.id.additional_ll), false)
        findViewById<LinearLayout>(R.id.additional_ll).addView(topInfoView)
    }

    override fun loadPage(page: Int) {
        // super.loadPage must run first so page holds the new value before it is copied into the
        // param.
        super.loadPage(page)
        // Only a first-page load shows the loading indicator.
        if (page == 1) {
            showLoading()
        }
        eatInfoParam.setParam(this.page, pageSize, searchKeyword)
        // Non-admins get their own userId set; admins leave the field untouched.
        if (EatInfoLogisticsAdmin().isLogisticsAdmin().not()) {
            eatInfoParam.userId = LoginHelper.userId
        }
        presenter.loadEatInfo(eatInfoParam)
    }

    override fun createAdapter(): EatInfoAdapter {
        return EatInfoAdapter()
    }

    override fun createPresenter(): EatPresenter {
        return EatPresenter()
    }

    override fun onError(error: Any?) {
        super.onError(error)
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        when (data) {
            is ApiResponse<*> -> {
                when (data.tag) {
                    "eat-record-success" -> {
                        // A payload that is not an EatInfoEntity returns without touching the
                        // header, and any other tag is ignored.
                        val entity = data.data as? EatInfoEntity ?: return
                        topInfoView.findViewById<TextView>(R.id.average_tv).text = entity.defaultStaffDiners.toString()
                        topInfoView.findViewById<TextView>(R.id.num_out_tv).text = entity.outSideDiners.toString()
                        topInfoView.findViewById<TextView>(R.id.num_cancel_tv).text = entity.staffCancelDiners.toString()
                        topInfoView.findViewById<TextView>(R.id.num_real_tv).text = entity.actulStaffDiners.toString()
                    }
                }
            }
        }
    }
}
