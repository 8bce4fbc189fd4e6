/*
 * Shows one production order's detail screen, opened through Launcher.start, which puts the order
 * id and title into the intent. initViews reads those extras and prepares the list. initData then
 * asks the presenter for the order detail. onSuccess handles two kinds of response, told apart by
 * the ApiResponse type string. The order-detail response fills the header, the status badge and
 * the progress rows. It also sends a second request built from that order's factory name and order
 * number. The go-erp response fills a list of ERP entries, whose items are first flattened by
 * flattenItems.
 */
package com.lk.produce.function.go

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.commonsdk.LinearItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.go.entity.DetailByOrderParams
import com.lk.produce.function.go.entity.GoByPageEntity
import com.lk.produce.function.go.presenter.FactoryDetailPresenter
import com.lk.produce.function.scheduling.adapter.SchedulingDetailAdapter
import com.lk.produce.function.scheduling.entity.SchedulingDetailResp

import mvp.ApiResponse


import app.common2.DensityUtils
import app.common2.ListUtils
import app.common2.LoadingDialog

import com.jaeger.library.StatusBarUtil

class GoDetailActivity : BaseMvpActivity<FactoryDetailPresenter>() {

    /**
     * Created in initViews, but only attached to the RecyclerView once a go-erp response has a
     * non-empty erpData list.
     */
    private lateinit var orderDetailAdapter: SchedulingDetailAdapter
    override fun getLayoutId(): Int = R.layout.activity_go_detail

    /**
     * Read from the "id" extra in initViews and defaults to 0 when the extra is missing; initData
     * sends this value to the presenter.
     */
    private var orderId: Int = 0
    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        loadingDialog.setCanCancel(false)
        // The "id" and "title" keys must match the ones Launcher.start writes, or the screen loads
        // order 0 with an empty title.
        orderId = intent.getIntExtra("id", 0)
        findViewById<CommonTitleView>(R.id.common_title).setTitle(intent.getStringExtra("title") ?: "")
        findViewById<RecyclerView>(R.id.order_detail_rv)
            .setLayoutManager(LinearLayoutManager(this))
        // Adds 10dp of spacing between rows of the ERP list; the other three offsets are zero.
        findViewById<RecyclerView>(R.id.order_detail_rv).addItemDecoration(
            LinearItemDecoration(0, DensityUtils.dp2px(this, 10f), 0, 0, false)
        )
        orderDetailAdapter = SchedulingDetailAdapter()
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        // Relies on orderId having already been read in initViews; otherwise the request goes out
        // with 0.
        presenter.loadOrderDetail(orderId)
    }

    override fun createPresenter(): FactoryDetailPresenter = FactoryDetailPresenter()


    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        // Results that are not an ApiResponse are ignored, as are types other than the two handled
        // below.
        if (result !is ApiResponse<*>) return
        if (result.type == "order-detail-success") {
            val goByPageEntity = result.data as? GoByPageEntity
            // A missing or wrongly typed payload shows the empty-state view and hides the scroll
            // content, then returns before any field is read.
            findViewById<View>(R.id.go_ll_null).setVisibility(if (goByPageEntity == null) View.VISIBLE else View.GONE)
            findViewById<NestedScrollView>(R.id.content_ns).setVisibility(if (goByPageEntity == null) View.GONE else View.VISIBLE)
            if (goByPageEntity == null) {
                return
            }
            findViewById<AppCompatTextView>(R.id.name_tv).setText(goByPageEntity.machineType)
            findViewById<AppCompatTextView>(R.id.no_tv).setText(goByPageEntity.orderNo)
            findViewById<TextView>(R.id.remark_tv).setText(goByPageEntity.remark)
            val textColor: String
            val status: TextView = findViewById(R.id.status_tv)
            // Each status code from 0 to 8 picks a label and one of three colors.
            when (goByPageEntity.status) {
                0 -> {
                    textColor = "#1885fa"
                    status.setText("待装配")
                }

                1 -> {
                    textColor = "#1885fa"
                    status.setText("装配")
                }

                2 -> {
                    textColor = "#a7a7a7"
                    status.setText("试机")
                }

                3 -> {
                    textColor = "#1885fa"
                    status.setText("补漆")
                }

                4 -> {
                    textColor = "#a7a7a7"
                    status.setText("包装")
                }

                5 -> {
                    textColor = "#39b54a"
                    status.setText("出机")
                }

                6 -> {
                    textColor = "#1885fa"
                    status.setText("完成")
                }

                7 -> {
                    textColor = "#1885fa"
                    status.setText("暂停")
                }

                8 -> {
                    textColor = "#1885fa"
                    status.setText("已试机")
                }

                else -> {
                    // An unknown status gets the default color but leaves the status text
                    // unchanged.
                    textColor = "#1885fa"
                }
            }
            // The chosen color is used for both the text and a 2px rounded border, so the badge
            // outline always matches its label.
            status.setTextColor(Color.parseColor(textColor))
            val drawable = GradientDrawable()
            drawable.setStroke(2, Color.parseColor(textColor))
            drawable.setCornerRadius(status.getResources().getDimension(R.dimen.dp_3))
            status.setBackground(drawable)
            // A progress row is added when either its start or its end time is present, and a
            // missing end shows as an empty string. For example, an assembly start of "x" with no
            // end gives the row "x~".
            val list = ArrayList<Pair<String, String>>()
            if (!TextUtils.isEmpty(goByPageEntity.assemblyStartTm) || !TextUtils.isEmpty(
                    goByPageEntity.assemblyEndTm
                )
            ) {
                list.add(
                    Pair(
                        "装配",
                        (goByPageEntity.assemblyStartTm ?: "") + "~" + (goByPageEntity.assemblyEndTm ?: "")
                    )
                )
            }
            if (!TextUtils.isEmpty(goByPageEntity.testMachineStartTm) || !TextUtils.isEmpty(
                    goByPageEntity.testMachineEndTm
                )
            ) {
                list.add(
                    Pair(
                        "试机",
                        (goByPageEntity.testMachineStartTm
                            ?: "") + "~" + (goByPageEntity.testMachineEndTm ?: "")
                    )
                )
            }
            for (pair in list) {
                // Inflated against the table with attachToRoot false so its layout params come
                // from the table, then added explicitly on the next lines.
                val row: View =
                    LayoutInflater.from(this).inflate(R.layout.layout_progress_item, findViewById<TableLayout>(
                        R.id.order_progress_lay
                    ), false)

                (row.findViewById<View>(R.id.key_tv) as TextView).setText(pair.first)
                (row.findViewById<View>(R.id.value_tv) as TextView).setText(pair.second)
                findViewById<TableLayout>(R.id.order_progress_lay).addView(row)
            }
            // The contract request is built from this order's factoryName and orderNo, so it can
            // only be sent after an order-detail payload has arrived.
            val detailByOrderParams = DetailByOrderParams()
            detailByOrderParams.setArea(goByPageEntity.factoryName)
            detailByOrderParams.setCoding(goByPageEntity.orderNo)
            presenter.loadContractInfo(detailByOrderParams)

        } else if (result.type == "go-erp-success") {
            // A payload of the wrong type returns without touching the views.
            val resp = result.data as? SchedulingDetailResp ?: return
            // Only a response code of 1 shows the ERP section; any other code hides the whole
            // section.
            if ((if (result.code == 1) 1 else 0) != 1) {
                findViewById<RelativeLayout>(R.id.order_detail_rl).setVisibility(View.GONE)
                return
            }
            findViewById<RelativeLayout>(R.id.order_detail_rl).setVisibility(View.VISIBLE)
            // With no ERP entries, the server's msg is shown in place of the list.
            if (ListUtils.isEmpty(resp.erpData)) {
                findViewById<TextView>(R.id.no_order_detail_tv).setText(resp.msg)
                findViewById<TextView>(R.id.no_order_detail_tv).setVisibility(View.VISIBLE)
                findViewById<RecyclerView>(R.id.order_detail_rv).setVisibility(View.GONE)
                return
            }
            findViewById<TextView>(R.id.no_order_detail_tv).setVisibility(View.GONE)
            findViewById<RecyclerView>(R.id.order_detail_rv).setVisibility(View.VISIBLE)
            findViewById<RecyclerView>(R.id.order_detail_rv).setAdapter(orderDetailAdapter)
            // flatItems must be filled before setList, because the adapter receives these same
            // entries.
            flattenItems(resp.erpData)
            orderDetailAdapter.setList(resp.erpData)
        }

    }

    /**
     * Builds each entry's flatItems: every item followed by its extra items,
     * with each extra item linked back to its parent item.
     */
    fun flattenItems(erpDataList: List<SchedulingDetailResp.ErpDataDTO>) {
        for (erpData in erpDataList) {
            // A fresh list per entry means calling this again on the same data rebuilds flatItems
            // instead of appending duplicates.
            erpData.flatItems = ArrayList()
            erpData.items.forEachIndexed { _, item ->
                erpData.flatItems.add(item)
                for (extra in item.extraItems) {
                    // Every extra item is linked to the item that owns it, even when it is added
                    // to flatItems below. For example, items A (extras a1, a2) and B give [A, a1,
                    // a2, B], with a1 and a2 linked to A.
                    extra.parent = (item)
                }
                if (!ListUtils.isEmpty(item.extraItems)) {
                    erpData.flatItems.addAll(item.extraItems)
                }
            }
        }
    }


    override fun onError(errorMsg: Any?) {
        super.onError(errorMsg)
    }


    companion object Launcher {
        /**
         * Writes the "id" and "title" extras that initViews reads back.
         */
        fun start(context: Context, id: Int, title: String) {
            val intent = Intent(context, GoDetailActivity::class.java).apply {
                putExtra("id", id)
                putExtra("title", title)
            }

            context.startActivity(intent)
        }

    }

}
