/*
 * Shows the work summary items for one day and lets the user change that day, expand one item at a
 * time, or open the daily records related to an object. The date text in summary_day_tv is the
 * only place the chosen day is kept: it is written at start-up and on date pick, and read back
 * whenever request params are built. loadSummary runs on first lazy load, on refresh(), on
 * pull-to-refresh and after a date is picked, and sends params to WorkSummaryPresenter. Results
 * come back through onSuccess and onError, where the ApiResponse action string decides how the
 * list or the related-records popup is updated.
 */
package com.lk.produce.function.arrangement.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.common2.setSafeClickListener
import mvp.ApiResponse
import mvp.MvpView
import app.net.RefreshType
import app.picker.DatePickerHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.WorkPlanActivity
import com.lk.produce.function.arrangement.adapter.SelectProjectAdapter
import com.lk.produce.function.arrangement.adapter.WorkGoatAdapter
import com.lk.produce.function.arrangement.dialog.RelateDailyPopWindow
import com.lk.produce.function.arrangement.entity.SelectGoatResp
import com.lk.produce.function.arrangement.entity.SummaryParam
import com.lk.produce.function.arrangement.presenter.WorkSummaryPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import java.util.Calendar

/**
 * 日安排-总结
 */
class WorkSummaryFragment : BaseWorkFragment<WorkSummaryPresenter>(), OnItemClickListener, MvpView {

    /**
     * Mirrors the adapter's data in the same order, because onItemClick looks up rows here by
     * adapter position; both are refilled together on "summary-success".
     */
    val selectGoatList = mutableListOf<SelectGoatResp>()
    lateinit var dateDialogHelper: DatePickerHelper
    lateinit var adapter: SelectProjectAdapter


    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_work_summary_layout, null)
    }

    @SuppressLint("SetTextI18n")
    override fun initView(rootView: View) {
        super.initView(rootView)
        // onDateSelected writes the month it receives unchanged, while the initial text below adds
        // 1 to Calendar.MONTH, so the two paths must agree on a 1-based month.
        dateDialogHelper = DatePickerHelper(activity, 0) { year, month, day ->
            onDateSelected(year, month, day)
        }

        // Calendar.MONTH starts at 0, so January gives 0 and is written as 1 after the +1.
        val today = Calendar.getInstance()
        // This text is later parsed into SummaryParam by loadSummary and onItemClick, so its
        // format is also the request date format.
        requireView().findViewById<TextView>(R.id.summary_day_tv)
            .text = "${today.get(Calendar.YEAR)}-" +
                DatePickerHelper.pad(today.get(Calendar.MONTH) + 1) + "-" +
                DatePickerHelper.pad(today.get(Calendar.DAY_OF_MONTH))

        requireView().findViewById<LinearLayout>(R.id.summary_date_choose_ll).setSafeClickListener {
            onDateChooseClick(it)
        }

        adapter = SelectProjectAdapter(0, this)
        // The whole day comes back in one response that replaces the list, so paging is turned
        // off.
        adapter.loadMoreModule.isEnableLoadMore = false
        adapter.setOnItemClickListener(this)

        val paddingBottom = resources.getDimensionPixelSize(R.dimen.module_day_bottom_padding)
        // The pull-to-refresh callback reloads the same date in REFRESH mode.
        requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_summary_lay).setupAdapter(adapter, LinearItemDecoration(0, paddingBottom, 0, 0, true)) {
            loadSummary(RefreshType.REFRESH)
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        showLoading()
        // FIRST mode is used only here; later reloads use REFRESH.
        loadSummary(RefreshType.FIRST)
    }

    override fun refresh(bundle: Bundle?, isShowLoading: Boolean) {
        super.refresh(bundle, isShowLoading)
        // Callers can reload silently by passing false; the request itself is sent either way.
        if (isShowLoading) {
            showLoading()
        }
        loadSummary(RefreshType.REFRESH)
    }

    override fun onVisible() {
        // This runs on every onVisible, not only on the first one.
        super.onVisible()
        (presenter as WorkSummaryPresenter).cacheTwoWeekAgo()
    }

    private fun onDateSelected(year: Int, month: Int, day: Int) {
        requireView().findViewById<TextView>(R.id.summary_day_tv)
            .text = "$year-" + DatePickerHelper.pad(month) + "-" + DatePickerHelper.pad(day)
        showLoading()
        loadSummary(RefreshType.REFRESH)
    }

    /**
     * requireView throws if the view is not created yet, so this must only run after createView
     * and initView.
     */
    fun loadSummary(requestMode: RefreshType) {
        val params = SummaryParam(
            requireView().findViewById<TextView>(R.id.summary_day_tv).text.toString(),
            LoginHelper.curWorkMUser.userId
        )
        (presenter as WorkSummaryPresenter).loadSummaryItems(requestMode, params)
    }

    private fun onDateChooseClick(view: View) {
        dateDialogHelper.show()
    }

    /**
     * Two adapter kinds share this listener: project rows toggle their expansion, and rows from a
     * WorkGoatAdapter request related daily records.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
        if (adapter is SelectProjectAdapter) {
            // A position outside the list is ignored.
            val selectItem = selectGoatList.getOrNull(position) ?: return
            // 只保留当前点击的条目展开
            selectGoatList.forEachIndexed { index, selectGoatResp ->
                if (index != position && selectGoatResp.item.isExpanded) {
                    selectGoatResp.item.isExpanded = false
                    adapter.notifyItemChanged(index)
                }
            }
            selectItem.item.isExpanded = !selectItem.item.isExpanded
            adapter.notifyItemChanged(position)
        } else {
            if (adapter is WorkGoatAdapter) {
                val selectGoatItem = adapter.data?.getOrNull(position) ?: return
                // Same date and user as loadSummary, plus the clicked object's id as the third
                // field.
                val params = SummaryParam(
                    requireView().findViewById<TextView>(R.id.summary_day_tv).text.toString(),
                    LoginHelper.curWorkMUser.userId,
                    selectGoatItem.obj.id
                )
                (presenter as WorkSummaryPresenter).loadRelatedDailyRecords(params)
            }
        }
    }

    override fun createPresenter(): WorkSummaryPresenter {
        return WorkSummaryPresenter()
    }

    override fun onError(any: Any?) {
        super<MvpView>.onError(any)
        // Only a failed summary load resets the list to its empty state; other failures get only
        // the base MvpView handling.
        if (any is ApiResponse<*> && any.action == "summary-fail") {
            requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_summary_lay).refreshEmptyState()
        }
    }

    override fun onSuccess(any: Any?) {
        super<MvpView>.onSuccess(any)
        if (any is ApiResponse<*>) {
            if (any.action == "summary-success") {
                selectGoatList.clear()
                // The cast is unchecked, and data that is not a List becomes an empty list, so
                // both the mirror and the adapter stay in sync.
                selectGoatList.addAll(any.data as? List<SelectGoatResp> ?: mutableListOf())
                requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_summary_lay).setNewDataSimple(
                    any.data as? List<SelectGoatResp> ?: mutableListOf())
            }

            if (any.action == "summary_relate_daily_success") {
                // The popup needs a WorkPlanActivity host with a non-null commonTitle to anchor
                // on; otherwise the result is dropped.
                val activity = activity as? WorkPlanActivity ?: return
                activity.commonTitle?.let {
                    RelateDailyPopWindow(activity, it, (any.data as? List<com.lk.produce.function.arrangement.entity.WorkDailyItem> ?: mutableListOf())).show()
                }
            }
        }
    }
}
