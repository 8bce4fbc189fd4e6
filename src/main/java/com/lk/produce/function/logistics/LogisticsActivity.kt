/*
 * Shows a logistics home screen made of one grid of function entries, each added only when the
 * logged-in user's permission list holds the matching permission string. initViews builds the
 * entries first, then wires the adapter, pull-to-refresh and click handling over the shared items
 * list. The grid is padded with blank entries to a multiple of three. A click is routed by the
 * entry's icon drawable id, which doubles as its identifier, to the matching screen.
 */
package com.lk.produce.function.logistics

import android.content.Intent
import android.view.View
import app.common2.LoadingDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.logistics.adapter.LogisticsAdapter
import com.lk.produce.function.logistics.adapter.LogisticsFuncAdapter
import com.lk.produce.function.logistics.entity.LogisticsEntity
import com.lk.produce.function.logistics.ui.bed.BedManageActivity
import com.lk.produce.function.logistics.ui.eat.EatManageActivity
import com.lk.produce.function.logistics.ui.hotel.HotelActivity
import com.lk.produce.function.logistics.ui.info.EatInfoActivity
import com.lk.produce.function.logistics.ui.notice.NoticeActivity
import kotlinx.android.synthetic.main.activity_logistics.*
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jaeger.library.StatusBarUtil

class LogisticsActivity : BaseMvpActivity<BasePresenter>() {

    /**
     * Holds the single LogisticsEntity built by prepareFunctionEntities. The same list backs both
     * the first display and every pull-to-refresh.
     */
    private val items = mutableListOf<LogisticsEntity>()

    private lateinit var adapter: LogisticsAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_logistics
    }

    override fun initViews() {
        // This must run before adapter.setList(items) below, or the adapter would be given an
        // empty list.
        prepareFunctionEntities()

        loadingDialog = LoadingDialog(this)

        adapter = LogisticsAdapter()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only clicks reported by a LogisticsFuncAdapter are handled. getItemOrNull
                // returns null for an out-of-range position, and that click is then ignored.
                if (adapter is LogisticsFuncAdapter) {
                    val entity = adapter.getItemOrNull(position) ?: return
                    dispatchItemClick(entity)
                }
            }
        })

        // Converts the dimension resource to pixels for the item decoration's spacing.
        val spacing = getResources().getDimensionPixelSize(R.dimen.dp_5)

        // A pull-to-refresh only re-supplies the existing items list. Permissions are not
        // re-checked, so entries stay as built in initViews.
        refresh_logistics_lay.setupAdapter(adapter, LinearItemDecoration(0, spacing, 0, 0, true)) {
            //下拉刷新
            refresh_logistics_lay.setNewDataSimple(items as MutableList<Nothing>)
        }

        adapter.setList(items)

        // Makes the status bar fully transparent over the content, then switches it to light mode
        // so its icons stay readable on a light background.
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }


    /**
     * 构建功能入口，按权限过滤；条目数不足3的倍数时用空条目补齐。
     */
    private fun prepareFunctionEntities() {
        // Each check re-reads LoginHelper.getPermission(). A null permission object or list counts
        // as not granted, and the order of the checks sets the order of the grid.
        val funcEntity = LogisticsEntity().apply {
            datas = ArrayList()
            if (LoginHelper.getPermission()?.permitList?.contains("APP:logisticsSystem:dormitoryNotice:*") == true) {
                datas.add(
                    LogisticsEntity.LogisticsItem(
                        R.drawable.tv_logistics_notice,
                        "公告"
                    )
                )
            }

            if (LoginHelper.getPermission()?.permitList?.contains("APP:logisticsSystem:checkOutApply:*") == true) {
                datas.add(
                    LogisticsEntity.LogisticsItem(
                        R.drawable.tv_logistics_hotel,
                        getString(R.string.logistics_hotel_leave)
                    )
                )
            }

            if (LoginHelper.getPermission()?.permitList?.contains("APP:logisticsSystem:bedManage:*") == true) {
                datas.add(
                    LogisticsEntity.LogisticsItem(
                        R.drawable.tv_logistics_bed,
                        getString(R.string.logistics_bed_management)
                    )
                )
            }

            if (LoginHelper.getPermission()?.permitList?.contains("APP:logisticsSystem:diningManage:*") == true) {
                datas.add(
                    LogisticsEntity.LogisticsItem(
                        R.drawable.tv_logistics_eat,
                        getString(R.string.logistics_eat_management)
                    )
                )
            }

            if (LoginHelper.getPermission()?.permitList?.contains("APP:logisticsSystem:diningInfo:*") == true) {
                datas.add(
                    LogisticsEntity.LogisticsItem(
                        R.drawable.tv_logistics_eat_info,
                        getString(R.string.logistics_eat_info)
                    )
                )
            }

        }

        // The padding below reads items[0], which is this entity only while items was empty before
        // this call.
        items.add(funcEntity)

        // Worked example: 4 permitted entries give remainder 1, so 2 blanks are added for 6 cells.
        // With 3 or 0 entries the remainder is 0 and nothing is added.
        if (items[0].datas.size %3 != 0) {
            val remainder = items[0].datas.size %3
            for (j in 0 until 3 - remainder) {
                // A blank item uses the no-argument constructor. A click on it whose id matches no
                // branch in dispatchItemClick does nothing.
                items[0].datas.add(LogisticsEntity.LogisticsItem())
            }
        }
    }


    /**
     * The item id is the drawable resource id set when the entry was built, so each branch must
     * use the same drawable as prepareFunctionEntities. NoticeActivity is opened with 1 for the
     * notice icon and with 2 for the hospital icon.
     */
    private fun dispatchItemClick(item: LogisticsEntity.LogisticsItem) {
        when (item.id) {
            R.drawable.tv_logistics_notice -> {
                NoticeActivity.start(this, 1)
            }
            R.drawable.tv_logistics_hotel -> {
                val intent = Intent(this, HotelActivity::class.java)
                startActivity(intent)
            }
            R.drawable.tv_logistics_bed -> {
                val intent = Intent(this, BedManageActivity::class.java)
                startActivity(intent)
            }
            R.drawable.tv_logistics_eat -> {
                val intent = Intent(this, EatManageActivity::class.java)
                startActivity(intent)
            }
            R.drawable.tv_logistics_eat_info -> {
                val intent = Intent(this, EatInfoActivity::class.java)
                startActivity(intent)
            }
            R.drawable.tv_logistics_hospital -> {
                NoticeActivity.start(this, 2)
            }
        }
    }
}
