/*
 * Shows the paged list of accommodation applications and keeps one HotelParam as the shared query
 * state. loadPage copies paging and the keyword into it, limits it to the logged-in user for
 * non-admins, and hands it to the presenter. The filter screen returns a HotelParam whose filter
 * fields are merged in before page 1 is reloaded. The title's right icon opens a menu of three
 * application types that launches the edit screen, and list items open the detail screen; both go
 * through editLauncher, so an OK result from either triggers an automatic refresh.
 */
package com.lk.produce.function.logistics.ui.hotel

import android.app.Activity
import android.os.Parcelable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.BasicListActivity
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.logistics.adapter.HostelAdapter
import com.lk.produce.function.logistics.entity.HotelEntity
import com.lk.produce.function.logistics.entity.HotelParam
import com.lk.produce.function.logistics.presenter.HotelPresenter
import com.lk.produce.function.logistics.ui.filter.LogisticsFilterActivity
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.onSafeClick
import app.picker.ContentPopup
import files.FileOpener

/**
 * 人员住宿活动页面
 */
class HotelActivity : BasicListActivity<HotelPresenter, HotelEntity, HostelAdapter>() {

    /**
     * Both launchers are registered as property initializers, so registration happens before the
     * activity starts, as the Activity Result API requires.
     */
    private val editLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this::onEditResult)
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this::onFilterResult)
    private lateinit var filterView: View
    private lateinit var hotelParam: HotelParam

    override fun initViews() {
        super.initViews()
        findViewById<CommonTitleView>(R.id.common_title).setTitle(getString(R.string.chek_in_out_apply))
        hotelParam = HotelParam()
        val iconIv = findViewById<CommonTitleView>(R.id.common_title).getRightIconIv()
        iconIv.setBackgroundResource(R.drawable.bg_add_container)
        val padding = iconIv.resources.getDimensionPixelSize(R.dimen.dp10)
        iconIv.setPadding(padding, padding, padding, padding)
        iconIv.setImageResource(R.drawable.ic_add_solid)
        // The icon click goes through onRefreshData, which here shows the new-application menu
        // rather than reloading the list.
        iconIv.onSafeClick {
            onRefreshData()
        }

        findViewById<LinearLayout>(R.id.filter_container).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.add_iv).visibility = View.GONE
        filterView = LayoutInflater.from(this).inflate(R.layout.item_tag, findViewById<LinearLayout>(R.id.filter_container), false)
        findViewById<LinearLayout>(R.id.filter_container).addView(filterView)
        filterView.onSafeClick {
            //修改筛选条件
            LogisticsFilterActivity.start(this, filterLauncher, hotelParam)
        }
        // An unselected tag means no filter is applied; onFilterResult toggles it.
        filterView.isSelected = false
    }

    /**
     * 弹出申请类型菜单，选择后新建申请
     */
    override fun onRefreshData() {
        val array = ArrayList<SpannableString>().apply {
            add(SpannableString("常住申请（在编人员）"))
            add(SpannableString("出差入住申请"))
            add(SpannableString("招待房申请"))
        }
        ContentPopup(this@HotelActivity, findViewById<CommonTitleView>(R.id.common_title), array) { content ->
            val type = when (content) {
                "常住申请（在编人员）" -> 1
                "出差入住申请" -> 2
                "招待房申请" -> 3
                else -> 4
            }
            // Each menu text maps to type 1, 2 or 3, and any other text gives 4, which is stored
            // in checkOutType while type is not set. For example, choosing "出差入住申请" launches the
            // edit screen with type = 2.
            HotelEditActivity.Launcher.launch(this@HotelActivity, editLauncher, HotelEntity().apply {
                if (type != 4) this.type = type else checkOutType = type
            })
        }.show()
    }

    override fun createAdapter(): HostelAdapter = HostelAdapter().apply {
        setOnItemClickListener { adapter, _, position ->
            (adapter.getItemOrNull(position) as? HotelEntity)?.also { entity ->
                //酒店详情页
                HotelDetailActivity.launch(this@HotelActivity, editLauncher, entity.id)
            }
        }
        // A child-view click previews the entity's attached file instead of opening the detail
        // screen.
        setOnItemChildClickListener { adapter, view, position ->
            (adapter.getItemOrNull(position) as? HotelEntity)?.also { entity ->
                //预览
                FileOpener.openFile(this@HotelActivity, entity.filePath)
            }
        }
    }

    /**
     * 请求数据
     */
    override fun loadPage(page: Int) {
        super.loadPage(page)
        if (page == 1) {
            showLoading()
        }
        // Paging and the keyword are rewritten on every load, so the filter fields survive page
        // changes.
        hotelParam.setParam(this.page, pageSize, searchKeyword)

        // This check runs on each load, so a HotelParam reset by the filter screen gets userId
        // again before it is sent.
        if (!HotelAdminChecker().isLogisticsAdmin()) {
            //不是管理员 只能看自己的
            hotelParam.userId = LoginHelper.userId
        }
        presenter.loadHotelPage(hotelParam)
    }

    private fun onEditResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).autoRefresh()
        }
    }

    private fun onFilterResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val filterParam = (result.data?.getParcelableExtra<Parcelable>("data")) as? HotelParam
            // A missing result, or one that is not a HotelParam, counts as cleared filters. A
            // fresh HotelParam drops every filter field and any userId, and loadPage restores
            // userId for non-admins.
            if (filterParam == null) {
                filterView.isSelected = false
                hotelParam = HotelParam()
            } else {
                filterView.isSelected = true
                // Only these six filter fields are copied into the existing hotelParam; any other
                // field of filterParam is ignored.
                hotelParam.endTm = filterParam.endTm
                hotelParam.startTm = filterParam.startTm
                hotelParam.type = filterParam.type
                hotelParam.checkOutType = filterParam.checkOutType
                hotelParam.status = filterParam.status
                hotelParam.checkOutStatus = filterParam.checkOutStatus
            }
            // Restarts from page 1 so paging doesn't continue under the old filter.
            loadPage(1)
        }
    }
    // 创建presenter实例
    override fun createPresenter(): HotelPresenter {
        return HotelPresenter()
    }
}
