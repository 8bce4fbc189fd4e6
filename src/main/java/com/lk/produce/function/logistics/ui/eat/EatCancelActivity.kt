/*
 * Shows the meals of one eat-apply record in pages and, in cancel mode, lets the user pick meals
 * and submit a cancellation. start puts the record and a mode flag into the intent, and initViews
 * reads them to set the title, the adapter's edit mode, the reason header and the submit button.
 * initData and pull-to-refresh load page 1, and load-more asks for the next page. onSuccess
 * handles responses by their action string: list results build up in meals, and a cancel success
 * returns RESULT_OK with a refresh flag and closes the screen.
 */
package com.lk.produce.function.logistics.ui.eat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import mvp.ApiResponse
import com.example.commonsdk.LinearItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.logistics.adapter.EatMealAdapter
import com.lk.produce.function.logistics.entity.CancelEatParam
import com.lk.produce.function.logistics.entity.EatEntity
import com.lk.produce.function.logistics.entity.MealListEntity
import com.lk.produce.function.logistics.entity.MealListParam
import com.lk.produce.function.logistics.presenter.EatEditPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.setSafeClickListener
import com.jaeger.library.StatusBarUtil

class EatCancelActivity : BaseMvpActivity<EatEditPresenter>() {

    companion object {
        /**
         * A null record returns without starting anything. With a launcher the caller receives the
         * result set after a successful cancel; otherwise the screen starts with no result
         * channel.
         */
        fun start(context: Context, launcher: ActivityResultLauncher<Intent>?, record: EatEntity.EatApplyRecord?, fromType: Int) {
            record ?: return
            val intent =
                Intent(context, EatCancelActivity::class.java).apply {
                    putExtra("info", record)
                    putExtra("fromType", fromType)
                }

            if (launcher != null) {
                launcher.launch(intent)
            } else {
                context.startActivity(intent)
            }
        }
    }

    private lateinit var applyRecord: EatEntity.EatApplyRecord
    private var pageNum = 1
    /**
     * pageNum is set when a request goes out, but loadedPage only moves when a list response
     * arrives, so onLoadMore never skips past a page that has not loaded.
     */
    private var loadedPage = 1
    private var pageSize = 20
    /**
     * Starts at 0, so before the first list response onLoadMore ends paging, because 1 * 20 >= 0.
     */
    private var total = 0
    private val meals = mutableListOf<MealListEntity>()
    private lateinit var adapter: EatMealAdapter
    private lateinit var applyReasonTv: TextView

    override fun getLayoutId() = 2131427378

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        loadingDialog.setCancelEnabled(false)

        applyRecord = intent.getSerializableExtra("info") as EatEntity.EatApplyRecord
        val fromType = intent.getIntExtra("fromType", 0)

        val commonTv = findViewById<CommonTitleView>(R.id.common_title)
        commonTv.setTitle(if (fromType == 1) "取消就餐" else "就餐日期")

        adapter = EatMealAdapter()
        // fromType 1 is the cancel mode; any other value shows the same list with editMode off and
        // no header or submit button.
        adapter.editMode = fromType == 1

        // 通过 fromType 控制是否显示 Header
        if (fromType == 1) {
            val headerView = LayoutInflater.from(this).inflate(2131427525, null)
            adapter.addHeaderView(headerView)
            // applyReasonTv is assigned only here, so it exists only when fromType is 1, and
            // submitCancel reads it.
            applyReasonTv = headerView.findViewById<TextView>(R.id.apply_reason_tv)
        }

        adapter.loadMoreModule.setOnLoadMoreListener { onLoadMore() }

        val dp1 = resources.getDimensionPixelSize(2131099799)

        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(
            adapter,
            LinearItemDecoration(0, dp1, 0, 0, true)
        ) { loadPage(1) }

        // 提交按钮仅在 fromType == 1 时显示
        findViewById<TextView>(R.id.submit_notice_tv).setSafeClickListener { submitCancel(it) }
        findViewById<TextView>(R.id.submit_notice_tv).visibility = if (fromType == 1) View.VISIBLE else View.GONE

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        loadPage(1)
    }

    override fun createPresenter() = EatEditPresenter()

    private fun onLoadMore() {
        // Paging stops once the pages loaded so far cover total. For example, loadedPage 3 and
        // pageSize 20 give 60, so a total of 55 ends load-more, while 61 fetches page 4.
        if (loadedPage * pageSize >= total) adapter.loadMoreModule.loadMoreEnd()
        else loadPage(loadedPage + 1)
    }

    private fun submitCancel(view: View) {
        // This first pass only checks whether any entry under any day is selected.
        var nothingSelected = true
        for (meal in meals) {
            for (mealDto in meal.mealDtos) {
                if (mealDto.isLocalSelect) {
                    nothingSelected = false
                }
            }
        }

        if (nothingSelected) {
            AppFacade.showCenteredMessage(null, "请选择要取消的就餐")
            return
        }

        val cancelEatParam = CancelEatParam()
        cancelEatParam.applyReason = applyReasonTv.text.toString()
        cancelEatParam.id = applyRecord.id
        cancelEatParam.mealNumber = applyRecord.mealNumber
        cancelEatParam.mealList = ArrayList()
        for (meal in meals) {
            for (mealDto in meal.mealDtos) {
                // Each entry gets its parent day's date, so the flat mealList still carries dates.
                // This changes the entries held in meals.
                mealDto.mealDate = meal.mealDate
            }
            val list: MutableList<MealListEntity.MealDtosDTO> = ArrayList()
            for (mealDto in meal.mealDtos) {
                if (mealDto.isLocalSelect) {
                    list.add(mealDto)
                }
            }
            // For example, days [A selected, B] and [C selected] give mealList [A, C], each with
            // its own day's date.
            cancelEatParam.mealList.addAll(list)
        }

        presenter.cancelApply(cancelEatParam)
    }

    private fun loadPage(page: Int) {
        // onSuccess reads this to decide whether to replace meals or append to them.
        pageNum = page
        presenter.loadMealList(
            MealListParam(
                applyRecord.id,
                pageNum,
                pageSize,
            ),
        )
    }

    override fun onError(error: Any?) {
        super.onError(error)
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        if (response !is ApiResponse<*>) return

        when (response.action) {
            "apply-meal-list-success" -> {
                findViewById<TextView>(R.id.submit_notice_tv).isEnabled = true
                // Page 1, from the first load or a refresh, replaces the list, and later pages
                // append. Loading page 2 after page 1 leaves up to 40 rows.
                if (pageNum == 1) meals.clear()
                total = response.total
                loadedPage = pageNum
                meals.addAll(response.data as MutableList<MealListEntity>)
                // The whole accumulated list is handed over each time, not just the new page.
                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(meals as MutableList<Nothing>)
            }

            "cancel-apply-meal-success" -> {
                AppFacade.showCenteredMessage(null, "提交成功")
                // The refresh flag is set on this screen's own intent, which is then sent back as
                // the result data.
                intent.putExtra("refresh", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
