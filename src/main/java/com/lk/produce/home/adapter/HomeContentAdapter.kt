/*
 * Binds each home-screen section to a title and an inner grid of tiles, then sends a tapped tile
 * to the screen chosen by its type and permission string. convert hides the title when it is null
 * or empty, uses a 4-column grid for CAMERA sections and 2 columns otherwise, and gives the
 * section's datas list to the inner adapter. Each inner adapter's click listener leads into
 * handleEntityClick. That method first serves two BASIC tiles without a login check and sends
 * logged-out users to LoginActivity. It then dispatches on type and exact permission string to an
 * activity, a web page, an EventBus post or a status_development message.
 */
package com.lk.produce.home.adapter

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.greenrobot.eventbus.EventBus

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.web.WebViewActivity
import com.lk.produce.R
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.WorkPlanActivity
import com.lk.produce.function.camera.CameraListActivity
import com.lk.produce.function.camera.CameraModuleActivity
import com.lk.produce.function.camera.CameraStaticActivity
import com.lk.produce.function.camera.entity.CameraModuleResp
import com.lk.produce.function.chatgpt.ChatActivity
import com.lk.produce.function.checking.CheckingActivity
import com.lk.produce.function.clark.ClarkActivity
import com.lk.produce.function.clock.ClockActivity
import com.lk.produce.function.contract.OrderListActivity
import com.lk.produce.function.fileupload.FileUploadActivity
import com.lk.produce.function.go.GoActivity
import com.lk.produce.function.inventory.InventoryActivity
import com.lk.produce.function.keyword.SearchKeyWordActivity
import com.lk.produce.function.logistics.LogisticsActivity
import com.lk.produce.function.management.ManageMentActivity
import com.lk.produce.function.menu.FinancialActivity
import com.lk.produce.function.orderApprove.ApproveListActivity
import com.lk.produce.function.projectManage.ProjectManageActivity
import com.lk.produce.function.quotation.QuotationActivity
import com.lk.produce.function.reportWork.ReportWorkActivity
import com.lk.produce.function.rule.RulesActivity
import com.lk.produce.function.salary.SalaryActivity
import com.lk.produce.function.sale.SaleChartsActivity
import com.lk.produce.function.scheduling.SchedulingActivity
import com.lk.produce.function.searchnew.DataSearchActivity
import com.lk.produce.function.visit.VisitRecordActivity
import com.lk.produce.function.worknew.TargetManageActivity
import com.lk.produce.home.entity.HomeEntity
import com.lk.produce.home.entity.HomeEntityEnum
import com.lk.produce.home.entity.ItemHomeEntity
import com.lk.produce.login.statistics.LoginStatisticsActivity
import com.lk.produce.login.ui.LoginActivity
import com.lk.produce.mine.AboutUsActivity

import app.webui.WebData

import app.common2.AppFacade

class HomeContentAdapter(layoutResId: Int, data: MutableList<HomeEntity>) :
    BaseQuickAdapter<HomeEntity, BaseViewHolder>(layoutResId, data) {
    /**
     * Runs on every bind of a section row, so the grid's layout manager, items and click listener
     * are set again each time a recycled row shows another section.
     */
    override fun convert(holder: BaseViewHolder, item: HomeEntity) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        var title = item.title
        // A null title becomes an empty string, so the TextView gets text and the header is hidden
        // by the emptiness check below.
        if (title == null) {
            title = ""
        }
        tvTitle.text = title
        tvTitle.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        val contentView = holder.getView<RecyclerView>(R.id.rvContent)
        // The inner grid sits inside the outer list; turning nested scrolling off leaves scrolling
        // to the outer list.
        contentView.isNestedScrollingEnabled = false
        // No item animator, so replacing the grid items with setList on each bind is not animated.
        contentView.itemAnimator = null
        val adapter: BaseQuickAdapter<*, *>
        // CAMERA sections always get a new adapter built on the camera tile layout, shown in four
        // columns.
        if (item.type == HomeEntityEnum.CAMERA) {
            contentView.layoutManager = GridLayoutManager(context, 4)
            adapter = HomeBaseAdapter(R.layout.item_home_camera)
            contentView.adapter = adapter
        } else {
            contentView.layoutManager = GridLayoutManager(context, 2)
            if (contentView.adapter !is HomeContentAdapter) {
                adapter = HomeBaseAdapter(R.layout.item_home_content)
                contentView.adapter = adapter
            } else {
                adapter = contentView.adapter as HomeContentAdapter
            }
        }
        // The listener is set again on every bind and replaces the previous one. A tile whose item
        // is not an ItemHomeEntity reaches handleEntityClick as null and is ignored there.
        adapter.setOnItemClickListener { gridAdapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val clickedItem = gridAdapter.getItem(position)
            handleEntityClick(if (clickedItem is ItemHomeEntity) clickedItem else null)
        }
        // The section's datas become the grid's items; setList replaces whatever the recycled grid
        // showed before.
        adapter.setList(item.datas as MutableList<Nothing>)
    }
    /**
     * The order of checks matters: the two BASIC pages are tested before login so they open for
     * guests, and every other tile needs LoginHelper.isLogin. Example: a BASIC tile whose
     * permission matches neither of those two falls past the login check. It then matches no
     * branch of the when, so a logged-in user sees nothing happen while a guest is sent to login.
     */
    fun handleEntityClick( entity: ItemHomeEntity?){
        if (entity == null) {
            return
        }
        // Tiles without a type are dropped before any screen or login prompt is shown.
        if (entity.type == null) {
            return
        }
        //无需验证登录
        val entityEnum =  entity.type
        if (HomeEntityEnum.BASIC == entityEnum) {
            //基础功能
            if ("APP:workManage:aboutUs:*" == entity.permission) {
                context.startActivity(
                    Intent(
                        context,
                        AboutUsActivity::class.java
                    )
                )
                return
            } else if ("APP:workManage:products:*" == entity.permission) {
                // Opens the product page inside WebViewActivity. The WebData travels under the
                // "WebKey" extra, with name holding the address and encoding a fixed label string.
                val intent = Intent(context, WebViewActivity::class.java)
                val data = WebData()
                data.name = "https://www.producer.example/sc/"
                data.encoding = "产品介绍"
                intent.putExtra("WebKey", data)
                context.startActivity(intent)
                return
            }
        }
        //需要登录
        if (!LoginHelper.isLogin) {
            // The tap is used up by opening LoginActivity; the tile's own target is not opened
            // from here after logging in.
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
            return
        }
        //处理业务逻辑
        when (entityEnum) {
            // Every branch matches permission by exact string equality, so a permission that
            // differs by any character opens nothing. Only the SHENZHEN and OTHER branches tell
            // the user about an unmatched permission.
            HomeEntityEnum.Work_SUMMARY -> if ("APP:workManage:workSummary:*" == entity.permission) {
                //工作总结
                context.startActivity(Intent(context, WorkPlanActivity::class.java))
            } else if ("APP:workManage:objectivesManage:*" == entity.permission) {
                //目标管理
                context.startActivity(Intent(context, TargetManageActivity::class.java))
            }

            // The AI chat and data search tiles both sit under COMPANY_KNOWLEDGE; any other
            // permission here does nothing.
            HomeEntityEnum.COMPANY_KNOWLEDGE ->
                if ("APP:enterpriseBase:enterpriseAI:*" == entity.permission) {
                    //企业AI
                    context.startActivity(Intent(context, ChatActivity::class.java))
                } else if ("APP:enterpriseBase:database:*" == entity.permission) {
                    //综合查询
                    context.startActivity(Intent(context, DataSearchActivity::class.java))
                }

            // A null permission opens nothing; non-null values are matched case by case, and an
            // unmatched value is ignored without a message.
            HomeEntityEnum.ORDER_MANAGE -> if (entity.permission != null) {
                when (entity.permission) {
                    "APP:orderManage:sheetMetal:ScanCode:*" -> context.startActivity(
                        Intent(
                            context, ReportWorkActivity::class.java
                        )
                    )

                    "APP:ERPSystem:salesContract:select" -> context.startActivity(
                        Intent(
                            context, OrderListActivity::class.java
                        )
                    )

                    "APP:ERPSystem:prodShipApprove:select" -> context.startActivity(
                        Intent(
                            context, ApproveListActivity::class.java
                        )
                    )

                    "APP:others:SalesPerformanceList:*" -> context.startActivity(
                        Intent(
                            context, SaleChartsActivity::class.java
                        )
                    )

                    "APP:orderManage:IMMQuotation:*" -> {
                        // The two quotation tiles share QuotationActivity and differ only in the
                        // integer passed to start: 2 here, 1 for quotationCast.
                        QuotationActivity.start(context, 2)
                    }

                    "APP:others:quotationCast:*" -> QuotationActivity.start(
                        context, 1
                    )

                    "APP:orderManage:sheetMetal:ScanCode:*_1" -> //网页打开
                        try {
                            // The _1 variant opens HttpConstants.BASE_ROOT_URL in another app
                            // through ACTION_VIEW. If no activity can handle it, startActivity
                            // throws, and the catch logs the error and shows a centered message
                            // instead.
                            val intent =
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(HttpConstants.BASE_ROOT_URL)
                                )
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            AppFacade.showCenteredMessage(null, "未安装浏览器")
                        }
                }
            }

            HomeEntityEnum.FINANCE_CENTER ->
                if ("APP:others:localgraphicReport:*" == entity.permission) {
                    // Built like the product page, but the label stored in encoding is the tile's
                    // own name instead of a fixed string.
                    val intent = Intent(context, WebViewActivity::class.java)
                    val data = WebData()
                    data.name =
                        "https://basic.10jqka.com.cn/hkph/briefinfo/financen.html?showhead=0&fromshare=1&code=HK0558&marketid=177&codename=ExampleCo&client_userid=USER_ID&back_source=wxhy&share_hxapp=isc&fontzoom=no#/index"
                    data.encoding = entity.name
                    intent.putExtra("WebKey", data)
                    context.startActivity(intent)
                } else if ("APP:others:financialBoard:*" == entity.permission) {
                    //财务看板
                    context.startActivity(
                        Intent(
                            context, FinancialActivity::class.java
                        )
                    )
                }

            // Only the scheduSystem permission acts in this section; any other value does nothing.
            HomeEntityEnum.SCHEDULING ->
                if ("APP:rankingSystem:scheduSystem:*" == entity.permission) {
                    context.startActivity(
                        Intent(
                            context, SchedulingActivity::class.java
                        )
                    )
                }

            HomeEntityEnum.SYSTEM_STATISTICS ->
                if ("APP:person:ranking" == entity.permission) {
                    //排行榜
                    context.startActivity(
                        Intent(
                            context, LoginStatisticsActivity::class.java
                        )
                    )
                }

            // Unmatched permissions in this section show the status_development string, so unknown
            // tiles give visible feedback instead of doing nothing.
            HomeEntityEnum .SHENZHEN -> when (entity.permission) {
                "APP:shenzhenFactory:punchKanban:*" -> context.startActivity(
                    Intent(
                        context, ClockActivity::class.java
                    )
                )
                "APP:shenzhenFactory:wage:*" ->//发薪记录
                    context.startActivity(
                        Intent(
                            context, SalaryActivity::class.java
                        )
                    )
                "APP:logisticsSystem:*:*" ->//物流系统
                    context.startActivity(
                        Intent(
                            context, LogisticsActivity::class.java
                        )
                    )
                "APP:shenzhenFactory:attendance:*" ->//考勤记录
                    context.startActivity(
                        Intent(
                            context, CheckingActivity::class.java
                        )
                    )
                "APP:shenzhenFactory:manageProvisions:*" ->//制度管理
                    context.startActivity(
                        Intent(
                            context, RulesActivity::class.java
                        )
                    )
                "APP:shenzhenFactory:visitLog:*" ->//客户拜访
                    context.startActivity(
                        Intent(
                            context, VisitRecordActivity::class.java
                        )
                    )
                else -> AppFacade.showCenteredMessage(
                    context,
                    context.getString(R.string.status_development)
                )
            }

            // GoActivity gets 2 for the shenShan tile and 1 for the lingwei tile. The GuanYuan
            // tile is not opened here but posted to the default EventBus, so what happens next
            // depends on a subscriber for ItemHomeEntity events.
            HomeEntityEnum.OTHER -> when (entity.permission) {
                "APP:others:shenShanFactory:*" ->
                    GoActivity.start(context, 2)

                "APP:GuanYuanSystem:*:*" ->
                    EventBus.getDefault().post(entity)

                "APP:others:clark:*" ->  //克拉克快链
                    context.startActivity(
                        Intent(
                            context, ClarkActivity::class.java
                        )
                    )

                "APP:others:backgroundLogin:*" -> {
                    //后台登录
                    val dataWeb = WebData()
                    // Back-office login opens in WebViewActivity with a fixed address and a label
                    // read from the pageName_back string resource.
                    dataWeb.name = "http://staging.producer-backend.example"
                    dataWeb.encoding = context.getString(R.string.pageName_back)
                    val backTechIntent =
                        Intent(context, WebViewActivity::class.java)
                    backTechIntent.putExtra("WebKey", dataWeb)
                    context.startActivity(backTechIntent)
                }

                "APP:others:lingweiFactory:*" ->
                    GoActivity.start(context, 1)

                "APP:others:camera:app" ->
                    //工站拍照
                    context.startActivity(
                        Intent(
                            context, CameraModuleActivity::class.java
                        )
                    )

                "miniProgram:fileUpload:*" ->
                    //文件上传
                    context.startActivity(
                        Intent(
                            context, FileUploadActivity::class.java
                        )
                    )

                "miniProgram:officeManage:*" ->
                    //综合办公
                    context.startActivity(
                        Intent(
                            context, ManageMentActivity::class.java
                        )
                    )

                "APP:others:inventory:*" ->
                    //智能盘点
                    context.startActivity(
                        Intent(
                            context, InventoryActivity::class.java
                        )
                    )

                "miniProgram:documentApproval:*" ->  //项目管理
                    context.startActivity(
                        Intent(
                            context, ProjectManageActivity::class.java
                        )
                    )

                "miniProgram:searchManage:searchKeyword" ->  //关键字搜索
                    context.startActivity(
                        Intent(
                            context, SearchKeyWordActivity::class.java
                        )
                    )

                else -> AppFacade.showCenteredMessage(
                    context,
                    context.getString(R.string.status_development)
                )
            }

            // Camera tiles use two launch paths. One is CameraListActivity.startWithId with a
            // string id, plus an extra integer for the two live-shot tiles. The other is
            // CameraStaticActivity.start with an id string and a title built as name + "-" + desc,
            // so name "Hall" and desc "East" give "Hall-East". Unmatched permissions do nothing
            // here.
            HomeEntityEnum.CAMERA ->
                when (entity.permission) {
                    "miniProgram:sceneShot:LiveShot" -> { //拍照-直播拍单
                        // extra must be a CameraModuleResp; if it is not, the elvis return leaves
                        // the handler without opening anything. If it is, its remark is passed as
                        // the list filter with 2 as the last argument.
                        val criteria = entity.extra
                        val cameraCriteria =
                            if (criteria is CameraModuleResp) criteria else null
                            ?: return
                        //有条件筛选列表
                        CameraListActivity.startWithId(
                            context,
                            cameraCriteria.remark, 2
                        )
                    }

                    "miniProgram:sceneShot:LiveShot_regular" ->  //拍照-直播定焦
                        CameraListActivity.startWithId(
                            context,
                            null, 1
                        )

                    "miniProgram:sceneShot:AIOffice" ->  //拍照-AI办公安全
                        CameraStaticActivity.start(
                            context,
                            "20019", entity.name + "-" + entity.desc
                        )

                    "miniProgram:sceneShot:AIRobot" ->  //拍照-AI巡检
                        CameraStaticActivity.start(
                            context,
                            "30024", entity.name + "-" + entity.desc
                        )

                    "miniProgram:sceneShot:Panoramic" ->  //拍照-环球实景
                        CameraStaticActivity.start(
                            context,
                            "30025", entity.name + "-" + entity.desc
                        )

                    "miniProgram:sceneShot:LKNetGroup" ->
                        CameraListActivity.startWithId(
                            context,
                            "6"
                        )

                    "miniProgram:sceneShot:LKNetGroup_doc" ->
                        CameraStaticActivity.start(
                            context,
                            "60007", entity.name + "-" + entity.desc
                        )

                    "miniProgram:sceneShot:ShenshanFactory" ->
                        CameraListActivity.startWithId(
                            context,
                            "20"
                        )

                    "miniProgram:sceneShot:office" ->  //拍照-现场办公视频
                        CameraStaticActivity.start(
                            context,
                            "10001", entity.name + "-" + entity.desc
                        )

                    "miniProgram:LabShot:LingWeiFactory:A" ->  //拍照-零维A车间直播
                        CameraListActivity.startWithId(
                            context,
                            "2"
                        )

                    "miniProgram:LabShot:LingWeiFactory:A_20008" ->
                        CameraStaticActivity.start(
                            context,
                            "20008", entity.name + "-" + entity.desc
                        )

                    "miniProgram:LabShot:LingWeiFactory:B" ->  //拍照-零维B车间直播
                        CameraListActivity.startWithId(
                            context,
                            "3"
                        )

                    "miniProgram:LabShot:LingWeiFactory:B_30026" ->
                        CameraStaticActivity.start(
                            context,
                            "30026", entity.name + "-" + entity.desc
                        )

                    "miniProgram:LabShot:LingWeiFactory:D" ->  //拍照-零维D车间直播
                        CameraListActivity.startWithId(
                            context,
                            "5"
                        )
                }

            else -> {}
        }
    }
}
