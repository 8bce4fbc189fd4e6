package com.lk.produce.function.scheduling.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.scheduling.entity.MetalInfoResp
import com.lk.produce.function.scheduling.entity.OrderProgressResp
import com.lk.produce.function.scheduling.entity.SchedulingDetailResp
import la.d_2
import mvp.ApiResponse
import nc.e_2
import org.json.JSONObject
import app.common2.q_2
import app.common2.t0_2
import z9.a_2
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Fetches order progress and ERP info for one machine. Both results are delivered together once
 * every permitted request has finished.
 */
class SchedulingDetailPresenter : BasePresenter() {
    private var schedulingDetail: SchedulingDetailResp? = null
    /**
     * This value is replaced before each load. Each started request counts it down exactly once.
     */
    private var latch = CountDownLatch(2)
    private val orderProgressList: MutableList<OrderProgressResp> = mutableListOf()

    /**
     * Permissions decide which requests run: order progress, ERP, both or none. With none, loading
     * is hidden and no result is delivered.
     */
    fun loadProgressForPermissions(coding: String, marketCircs: String?) {
        val permitList = LoginHelper.getPermission()?.permitList ?: mutableListOf()
        val permitEmun = Ref.IntRef()
        val canErp = Ref.BooleanRef()
        val canOrder = Ref.BooleanRef()
        for (permit in permitList) {
            // The order-progress check comes first, so a permit string containing both keys counts
            // only for order progress.
            if (permit.contains("APP:rankingSystem:scheduSystem:orderProgress")) {
                canOrder.element = true
                permitEmun.element++
            } else if (permit.contains("APP:rankingSystem:scheduSystem:ERP")) {
                canErp.element = true
                permitEmun.element++
            }
        }
        if (permitEmun.element == 0) {
            view.hideLoading()
            return
        }
        t0_2.c {
            // The count must match the number of requests started below, or await() cannot return.
            // For example, holding both permissions gives a count of 2.
            latch = CountDownLatch(permitEmun.element)
            if (canOrder.element) {
                loadOrderProgress(coding)
            }
            if (canErp.element)
                requestErpInfo(marketCircs)
            // Blocks the current thread until every started request has counted down.
            latch.await()
            t0_2.d {
                view.hideLoading()
                if (this.isValid) {
                    // The order-progress result is sent only when the merged list passes this
                    // check.
                    if (!q_2.a(orderProgressList)) {
                        val orderSuccess = ApiResponse<List<OrderProgressResp>>("order-progress-success")
                        orderSuccess.data = orderProgressList
                        orderSuccess.count = if (canOrder.element) 1 else 0
                        view?.onSuccess(orderSuccess)
                    }
                    // The ERP result is always sent. data stays null when ERP was not requested or
                    // returned nothing. count is 1 only with ERP permission.
                    val erpSuccess = ApiResponse<SchedulingDetailResp?>("erp-success")
                    erpSuccess.data = schedulingDetail
                    erpSuccess.count = if (canErp.element) 1 else 0
                    view?.onSuccess(erpSuccess)
                }
            }

        }
    }

    private fun requestErpInfo(marketCircs: String?) {
        val paramObj = JSONObject()
        paramObj.put("marketCircs", marketCircs)
        a_2.m<BaseResp<SchedulingDetailResp>>(HttpConstants.BASE_URL + "scheduling/selectMachineErp")
            .B(tag)
            .F(paramObj)
            .i(object : BusCallback<BaseResp<SchedulingDetailResp>>() {
                override fun onError(response: d_2<BaseResp<SchedulingDetailResp>>) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                    // Counting down in onFinish rather than in onBusinessSuccess ties the latch to
                    // completion, not to success.
                    latch.countDown()
                }

                override fun onBusinessSuccess(
                    response: d_2<BaseResp<SchedulingDetailResp>>,
                    isUseCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isUseCache)
                    val body = response.a().data
                    schedulingDetail = body
                }
            })
    }


    fun loadMetalList(coding: String?, temporaryInventory: String?) {
        val paramObj = JSONObject()
        paramObj.put("coding", coding)
        // temporaryInventory is sent under the key "status".
        paramObj.put("status", temporaryInventory)
        a_2.m<BaseResp<List<MetalInfoResp>>>(HttpConstants.BASE_URL + "surround/selectMetalInfo")
            .B(tag)
            .F(paramObj)
            .i(object : BusCallback<BaseResp<List<MetalInfoResp>>>() {
                override fun onError(response: d_2<BaseResp<List<MetalInfoResp>>>) {
                    super.onError(response)
                    // Errors and successes share the "metal_list" tag. An error carries an empty
                    // list so the view can clear what it shows.
                    val error = ApiResponse<List<MetalInfoResp>>("metal_list")
                    error.data = mutableListOf()
                    view?.onError(error)
                }

                override fun onBusinessSuccess(
                    response: d_2<BaseResp<List<MetalInfoResp>>>,
                    isUseCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isUseCache)
                    val body = response.a().data ?: mutableListOf()
                    val success = ApiResponse<List<MetalInfoResp?>>("metal_list")
                    success.data = body
                    view?.onSuccess(success)
                }
            })
    }

    fun loadOrderProgress(coding: String) {
        // 把订单的工序状态合并到工序定义列表中
        val zipFun = { t: List<OrderProgressResp>, u: List<OrderProgressResp> ->
            t.forEach {
                // Every defined step starts at status 0 and keeps it unless an order record has a
                // matching processCode. When several records match, the last one wins.
                it.status = 0
                u.forEach { r ->
                    if (it.code == r.processCode) {
                        it.coding = r.coding
                        it.status = r.status
                        it.processCode = r.processCode
                    }
                }
            }
            t
        }
        // The merged result is the definition list. Order records whose processCode matches no
        // definition code are dropped.
        e_2.J<List<OrderProgressResp>, List<OrderProgressResp>, List<OrderProgressResp>>(
            requestDefineProgress(),
            requestOrderProgress(coding), zipFun
        )
            .z(pc.a_2.a())
            .m {
                // One countDown covers both order-progress requests.
                latch.countDown()
                // Cleared first so that repeated loads replace the list instead of appending to
                // it.
                orderProgressList.clear()
                orderProgressList.addAll(it)
            }.B()
    }

    private fun requestDefineProgress(): e_2<List<OrderProgressResp>> {
        return e_2.f { emitter ->
            val paramObj = JSONObject()
            paramObj.put("processType", 1)
            a_2.m<BaseResp<List<OrderProgressResp>>>(HttpConstants.BASE_URL + "scheduling/selectSchedulingProsDefine")
                .B(tag)
                .F(paramObj)
                .i(object : BusCallback<BaseResp<List<OrderProgressResp>>>() {
                    override fun onError(response: d_2<BaseResp<List<OrderProgressResp>>>) {
                        super.onError(response)
                        // A failure passes an empty list, so the merge still runs with no order
                        // statuses.
                        emitter.c(mutableListOf())
                    }

                    override fun onFinish() {
                        super.onFinish()
                        emitter.a()
                    }

                    override fun onBusinessSuccess(
                        response: d_2<BaseResp<List<OrderProgressResp>>>,
                        isUseCache: Boolean
                    ) {
                        super.onBusinessSuccess(response, isUseCache)
                        val body = response.a().data
                        emitter.c(body)
                    }
                })
        }
    }

    private fun requestOrderProgress(coding: String): e_2<List<OrderProgressResp>> {
        return e_2.f { emitter ->
            val paramObj = JSONObject()
            paramObj.put("coding", coding)
            a_2.m<BaseResp<List<OrderProgressResp>>>(HttpConstants.BASE_URL + "scheduling/selectMachineOrderProgress")
                .B(tag)
                .F(paramObj)
                .i(object : BusCallback<BaseResp<List<OrderProgressResp>>>() {
                    override fun onError(response: d_2<BaseResp<List<OrderProgressResp>>>) {
                        super.onError(response)
                        emitter.c(mutableListOf())
                    }

                    override fun onFinish() {
                        super.onFinish()
                        emitter.a()
                    }

                    override fun onBusinessSuccess(
                        response: d_2<BaseResp<List<OrderProgressResp>>>,
                        isUseCache: Boolean
                    ) {
                        super.onBusinessSuccess(response, isUseCache)
                        val body = response.a().data
                        // Null data becomes an empty list, which leaves every step at status 0.
                        emitter.c(body ?: mutableListOf())
                    }
                })
        }
    }
}
