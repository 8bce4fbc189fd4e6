/*
 * Shows the details of one scheduled machine order that another screen passes in through start()
 * as a SchedulingResp extra. initViews reads that extra, fills the header fields from it, then
 * shows a loading dialog and asks the presenter for data. Results come back to onSuccess, which
 * branches on the response tag. "order-progress-success" builds one progress row per stage,
 * "erp-success" flattens the detail items into the list adapter, and "metal_list" opens or
 * refreshes a popup. schedulingData is set first in initViews because fillHeader and the
 * metal-list branch both read it.
 */
package com.lk.produce.function.scheduling

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.HtmlTextHelper
import app.common2.AppFacade
import app.common2.DensityUtils
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.setSafeClickListener
import com.example.commonsdk.LinearItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.scheduling.adapter.SchedulingDetailAdapter
import com.lk.produce.function.scheduling.dialog.MetalListPopWindow
import com.lk.produce.function.scheduling.entity.MetalInfoResp
import com.lk.produce.function.scheduling.entity.OrderProgressResp
import com.lk.produce.function.scheduling.entity.SchedulingDetailResp
import com.lk.produce.function.scheduling.entity.SchedulingResp
import com.lk.produce.function.scheduling.presenter.SchedulingDetailPresenter
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil

class SchedulingDetailActivity : BaseMvpActivity<SchedulingDetailPresenter>() {

    /**
     * Set only in initViews from the "data" extra. Reading it before then throws.
     */
    private lateinit var schedulingData: SchedulingResp
    private lateinit var orderDetailAdapter: SchedulingDetailAdapter
    /**
     * Created on the first "metal_list" response and reused afterwards. Later responses only
     * replace its items.
     */
    private var metalListPopWindow: MetalListPopWindow? = null

    companion object SchedulingDetailLauncher {
        /**
         * The SchedulingResp goes in under the key "data", which initViews reads back with
         * getSerializableExtra, so the two keys must match.
         */
        fun start(context: Context, data: SchedulingResp) {
            val intent = Intent(context, SchedulingDetailActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    override fun initViews() {
        // The screen has to be launched through start(). Without a "data" extra the cast fails.
        schedulingData = intent.getSerializableExtra("data") as SchedulingResp
        fillHeader()
        loadingDialog = LoadingDialog(this).apply { setDismissible(false) }
        findViewById<RecyclerView>(R.id.order_detail_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.order_detail_rv).addItemDecoration(
            LinearItemDecoration(
                0,
                DensityUtils.dpToPx(this, 10f),
                0,
                0,
                false
            )
        )
        // Created here but attached to the RecyclerView only when a non-empty "erp-success"
        // response arrives.
        orderDetailAdapter = SchedulingDetailAdapter()
        showLoading()
        // The progress and detail results are delivered asynchronously to onSuccess, which
        // branches on each response's tag.
        presenter.loadProgressForPermissions(schedulingData.coding, schedulingData.marketCircs)

        StatusBarUtil.setTranslucentForImageView(this,0, null)
        StatusBarUtil.setLightMode(this)
    }

    private fun fillHeader() {
        findViewById<AppCompatTextView>(R.id.name_tv).text = schedulingData.model
        findViewById<AppCompatTextView>(R.id.device_id_tv).text = schedulingData.coding
        findViewById<AppCompatTextView>(R.id.order_id_tv).text = schedulingData.marketCircs
        // A null tonnage leaves the view with null text rather than the string "null".
        findViewById<AppCompatTextView>(R.id.tonnage_tv).text = schedulingData.tonnage?.toString()
        HtmlTextHelper.setHtmlText(findViewById<AppCompatTextView>(R.id.factory_tv), schedulingData.assembly)
        val outOfStatusTv = findViewById<AppCompatTextView>(R.id.out_of_status_tv)
        // Only 0 counts as not yet out. Any other value takes the second branch.
        if (schedulingData.finish == 0) {
            outOfStatusTv.setBackgroundResource(2131165417)
            outOfStatusTv.setTextColor(Color.parseColor("#333333"))
            outOfStatusTv.text = "未出机"
        } else {
            outOfStatusTv.setBackgroundResource(2131165818)
            outOfStatusTv.setTextColor(Color.parseColor("#36B63F"))
            outOfStatusTv.text = "已出机"
        }
        val manufacturingTv = findViewById<AppCompatTextView>(R.id.manufacturing_tv)
        // This is an exact string comparison against the completed state. Every other value,
        // including null, gets the in-progress styling.
        if (schedulingData.produceState == "完成") {
            manufacturingTv.setBackgroundResource(2131165818)
            manufacturingTv.setTextColor(Color.parseColor("#36B63F"))
        } else {
            manufacturingTv.setBackgroundResource(2131165817)
            manufacturingTv.setTextColor(Color.parseColor("#1f84fc"))
        }
        manufacturingTv.text = schedulingData.produceState
        // Keeps only the text before the first space, so "A B" becomes "A". A value without a
        // space is shown whole, and null stays null.
        findViewById<AppCompatTextView>(R.id.product_finish_date_tv).text = schedulingData.achieveDate?.split(" ")?.get(0)
        findViewById<AppCompatTextView>(R.id.subscribe_date_tv).text = schedulingData.subscribeDate?.split(" ")?.get(0)
        findViewById<AppCompatTextView>(R.id.plan_departure_tv).text = schedulingData.requestDate?.split(" ")?.get(0)
        findViewById<AppCompatTextView>(R.id.actual_production_tv).text = schedulingData.outDate?.split(" ")?.get(0)
        findViewById<TextView>(R.id.order_notes_tv).text = schedulingData.remarks
        findViewById<AppCompatTextView>(R.id.plan_finish_date_tv).text = schedulingData.planDate?.split(" ")?.get(0)
    }

    override fun getLayoutId(): Int {
        return 2131427467
    }

    override fun createPresenter(): SchedulingDetailPresenter {
        return SchedulingDetailPresenter()
    }

    /**
     * For each main entry this rebuilds flatItems so that every item is followed directly by its
     * extraItems, and it links each extra back to its item through parent. For example, items [a
     * with extras x and y, b with none] become [a, x, y, b]. onSuccess calls it before setList.
     */
    private fun flattenItems(list: List<SchedulingDetailResp.ErpDataDTO>) {
        list.forEach { main ->
            main.flatItems = mutableListOf()          // 主行在前，子行紧跟
            main.items.forEachIndexed { _, item ->
                main.flatItems.add(item)
                // 记录父子关系
                item.extraItems.forEach { it.parent = item }
                if (!ListUtils.isEmpty(item.extraItems)) {
                    main.flatItems.addAll(item.extraItems)
                }
            }
        }
    }

    /**
     * super runs first. After that, only ApiResponse payloads are handled, and the tag selects the
     * branch. Unknown tags are ignored.
     */
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            if (data.tag == "order-progress-success") { //订单进度条
                // Any code other than 1 hides both the progress title and the table.
                if (data.code != 1) {
                    findViewById<LinearLayout>(R.id.ll_order).visibility = View.GONE //订单进度标题
                    findViewById<TableLayout>(R.id.order_progress_lay).visibility = View.GONE //进度条
                    return
                }
                findViewById<LinearLayout>(R.id.ll_order).visibility = View.VISIBLE //订单进度标题
                findViewById<TableLayout>(R.id.order_progress_lay).visibility = View.VISIBLE //进度条
                val resp = data.payload as List<OrderProgressResp>
                for (order in resp) { //动态添加
                    // attachToRoot is false, so the row is measured against the table but added
                    // explicitly further down.
                    val orderView = LayoutInflater.from(this).inflate(2131427950, findViewById<TableLayout>(R.id.order_progress_lay), false)
                    orderView.findViewById<TextView>(R.id.order_name_tv).text = order.name
                    val statusTextView = orderView.findViewById<TextView>(R.id.status_tv)
                    // The status value picks the text, the background and the colour together. The
                    // cases are 1, 2 and anything else, and they must stay in step across the
                    // three whens.
                    statusTextView.text = when (order.status) {
                        1 -> statusTextView.context.getString(2131755872)
                        2 -> statusTextView.context.getString(2131755871)
                        else -> statusTextView.context.getString(2131755873)
                    }

                    statusTextView.setBackgroundResource(when (order.status) {
                        1 -> 2131165817
                        2 -> 2131165818
                        else -> 2131165825
                    })
                    when (order.status) {
                        2 -> {
                            statusTextView.setTextColor(Color.parseColor("#36B63F"))
                        }
                        1 -> {
                            statusTextView.setTextColor(Color.parseColor("#1f84fc"))
                        }
                        else -> {
                            statusTextView.setTextColor(Color.parseColor("#ef243e"))
                        }
                    }

                    // 点击事件，状态为 1 时加载金属清单，否则提示
                    orderView.findViewById<View>(R.id.order_arrow_ll).setSafeClickListener {
                        // Only status 1 requests the metal list. substring(2, 8) takes six
                        // characters starting at index 2, so "ABCDEFGHIJ" gives "CDEFGH". A coding
                        // shorter than eight characters throws.
                        if (order.status==1) {
                            val shortCoding = order.coding.substring(2,2 + 6)
                            presenter.loadMetalList(shortCoding,null)
                        }else{
                            AppFacade.showCenteredMessage(this,getString(2131755611))
                        }
                    }
                    findViewById<TableLayout>(R.id.order_progress_lay).addView(orderView)
                }
            }

           else if (data.tag == "erp-success") {
                // A payload of any other type ends the branch silently, before the code is
                // checked.
                val resp = data.payload as? SchedulingDetailResp ?: return
                if (data.code != 1) {
                    findViewById<RelativeLayout>(R.id.order_detail_rl).visibility = View.GONE
                    return
                }
                findViewById<RelativeLayout>(R.id.order_detail_rl).visibility = View.VISIBLE
                // When erpData is empty, the server's msg is shown in place of the list.
                if (ListUtils.isEmpty(resp.erpData)) {
                    findViewById<TextView>(R.id.no_order_detail_tv).text = resp.msg
                    findViewById<TextView>(R.id.no_order_detail_tv).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.order_detail_rv).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.no_order_detail_tv).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.order_detail_rv).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.order_detail_rv).adapter = orderDetailAdapter
                    // The items are flattened before they are handed to the adapter, so flatItems
                    // is filled when setList runs.
                    flattenItems(resp.erpData)
                    orderDetailAdapter.setList(resp.erpData)
                }
            }else if (data.tag == "metal_list") {
               val resp = data.payload as List<MetalInfoResp>
               if (metalListPopWindow == null) {
                   // Unlike the row click, this uses the screen's own coding and not the clicked
                   // order's coding. It applies only when the popup is first created.
                   var shortCoding = schedulingData.coding.substring(2,2 + 6)
                   metalListPopWindow = MetalListPopWindow(this,shortCoding,findViewById<CommonTitleView>(R.id.common_title),resp)
               }else{
                   metalListPopWindow?.updateItems(resp)
               }
               metalListPopWindow?.show()
            }
        }
    }
}
