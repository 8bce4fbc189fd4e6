/*
 * Loads the data behind a scheduling detail screen. loadProgressForPermissions reads the user's
 * permission strings and starts the order-progress request, the ERP request, or both. It then
 * blocks a background thread on a CountDownLatch until each started request counts down, and
 * afterwards delivers results to the view on the main thread. Order progress is built by zipping
 * process definitions with the order's process records. The results travel through shared fields
 * (latch, schedulingDetail, orderProgressList), which callbacks write before the count-down and
 * which the waiting code reads after it. loadMetalList is independent and reports straight to the
 * view.
 */
package com.lk.produce.function.scheduling.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.scheduling.entity.MetalInfoResp
import com.lk.produce.function.scheduling.entity.OrderProgressResp
import com.lk.produce.function.scheduling.entity.SchedulingDetailResp
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import io.reactivex.Observable
import org.json.JSONObject
import app.common2.ListUtils
import app.common2.ThreadUtils
import com.lzy.okgo.OkGo
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import io.reactivex.android.schedulers.AndroidSchedulers

class SchedulingDetailPresenter : BasePresenter() {
    /**
     * The last ERP result. It is set on success, cleared on error, and read once the latch is
     * released.
     */
    private var schedulingDetail: SchedulingDetailResp? = null
    /**
     * The initial count of 2 is replaced before any request starts in loadProgressForPermissions;
     * the callbacks count down whichever latch is current.
     */
    private var latch = CountDownLatch(2)
    /**
     * Filled on the main thread by loadOrderProgress, which clears it first, so it holds only the
     * latest merged list.
     */
    private val orderProgressList: MutableList<OrderProgressResp> = mutableListOf()

    /**
     * Each permit string is checked with contains; because of the else-if, a string containing the
     * order-progress text is never also counted as ERP. requestCount counts the matching entries.
     */
    fun loadProgressForPermissions(coding: String, marketCircs: String?) {
        val permitList = LoginHelper.getPermission()?.permitList ?: mutableListOf()
        val requestCount = Ref.IntRef()
        val canErp = Ref.BooleanRef()
        val canOrder = Ref.BooleanRef()
        for (permit in permitList) {
            if (permit.contains("APP:rankingSystem:scheduSystem:orderProgress")) {
                canOrder.element = true
                requestCount.element++
            } else if (permit.contains("APP:rankingSystem:scheduSystem:ERP")) {
                canErp.element = true
                requestCount.element++
            }
        }
        // With no matching permission, no request is sent and the view gets no success callback,
        // only hideLoading.
        if (requestCount.element == 0) {
            view.hideLoading()
            return
        }
        // latch.await blocks, so the wait runs off the main thread.
        ThreadUtils.runInBackground {
            // The latch is replaced before either request starts so that their count-downs reach
            // it, e.g. both permissions give a count of 2 and only ERP gives 1.
            latch = CountDownLatch(requestCount.element)
            if (canOrder.element) {
                loadOrderProgress(coding)
            }
            if (canErp.element)
                requestErpInfo(marketCircs)
            // ERP counts down in its onFinish; order progress counts down in doOnNext on the main
            // thread.
            latch.await()
            ThreadUtils.runOnMainThread {
                view.hideLoading()
                // Results are delivered only if the presenter is still valid; loading is hidden
                // either way.
                if (this.isValid) {
                    // Order progress is sent only when the merged list is non-empty.
                    if (!ListUtils.isEmpty(orderProgressList)) {
                        val orderSuccess = ApiResponse<List<OrderProgressResp>>("order-progress-success")
                        orderSuccess.data = orderProgressList
                        // code is 1 when the order-progress permission matched, else 0.
                        orderSuccess.code = if (canOrder.element) 1 else 0
                        view?.onSuccess(orderSuccess)
                    }
                    // ERP data is always sent, possibly null; its code is 1 only when the ERP
                    // permission matched.
                    val erpSuccess = ApiResponse<SchedulingDetailResp?>("erp-success")
                    erpSuccess.data = schedulingDetail
                    erpSuccess.code = if (canErp.element) 1 else 0
                    view?.onSuccess(erpSuccess)
                }
            }

        }
    }

    /**
     * The body is {"marketCircs": marketCircs}; the result is stored in schedulingDetail instead
     * of being sent to the view.
     */
    private fun requestErpInfo(marketCircs: String?) {
        val paramObj = JSONObject()
        paramObj.put("marketCircs", marketCircs)
        OkGo.post<BaseResp<SchedulingDetailResp>>(HttpConstants.BASE_URL + "scheduling/selectMachineErp")
            .tag(tag)
            .upJson(paramObj)
            .execute(object : BusCallback<BaseResp<SchedulingDetailResp>>() {
                override fun onError(response: Response<BaseResp<SchedulingDetailResp>>) {
                    super.onError(response)
                    // Clearing the field means a failed call delivers null rather than an earlier
                    // result.
                    schedulingDetail = null
                }

                override fun onFinish() {
                    super.onFinish()
                    // Counting down in onFinish releases the waiting thread after both success and
                    // error.
                    latch.countDown()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<SchedulingDetailResp>>,
                    isUseCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isUseCache)
                    schedulingDetail = response.body().data
                }
            })
    }


    /**
     * Both outcomes use the key "metal_list". An error sends an empty list, and a null success
     * body also becomes an empty list.
     */
    fun loadMetalList(coding: String?, status: String?) {
        val paramObj = JSONObject()
        paramObj.put("coding", coding)
        paramObj.put("status", status)
        OkGo.post<BaseResp<List<MetalInfoResp>>>(HttpConstants.BASE_URL + "surround/selectMetalInfo")
            .tag(tag)
            .upJson(paramObj)
            .execute(object : BusCallback<BaseResp<List<MetalInfoResp>>>() {
                override fun onError(response: Response<BaseResp<List<MetalInfoResp>>>) {
                    super.onError(response)
                    val error = ApiResponse<List<MetalInfoResp>>("metal_list")
                    error.data = mutableListOf()
                    view?.onError(error)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<MetalInfoResp>>>,
                    isUseCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isUseCache)
                    val body = response.body().data ?: mutableListOf()
                    val success = ApiResponse<List<MetalInfoResp?>>("metal_list")
                    success.data = body
                    view?.onSuccess(success)
                }
            })
    }

    /**
     * The zip step resets each definition's status to 0, then copies coding, status and
     * processCode from every record whose processCode equals the definition's code, so the last
     * matching record wins. For example, definitions A and B with a record {A, status 2} give A=2
     * and B=0. The definition objects are changed in place.
     */
    fun loadOrderProgress(coding: String) {
        // 把订单的工序状态合并到工序定义列表中
        val zipFun = { definitions: List<OrderProgressResp>, records: List<OrderProgressResp> ->
            definitions.forEach {
                it.status = 0
                records.forEach { record ->
                    if (it.code == record.processCode) {
                        it.coding = record.coding
                        it.status = record.status
                        it.processCode = record.processCode
                    }
                }
            }
            definitions
        }
        // Each source emits one list (empty on error) and then completes, so zip emits exactly
        // once.
        Observable.zip<List<OrderProgressResp>, List<OrderProgressResp>, List<OrderProgressResp>>(
            requestDefineProgress(),
            requestOrderProgress(coding), zipFun
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // This runs on the main thread, so the block posted there after await runs only
                // once this one has filled the list.
                latch.countDown()
                orderProgressList.clear()
                orderProgressList.addAll(it)
            }.subscribe()
    }

    /**
     * Fetches the process definitions with processType 1. Emitting an empty list on error keeps
     * the zip from waiting forever.
     */
    private fun requestDefineProgress(): Observable<List<OrderProgressResp>> {
        return Observable.create { emitter ->
            val paramObj = JSONObject()
            paramObj.put("processType", 1)
            OkGo.post<BaseResp<List<OrderProgressResp>>>(HttpConstants.BASE_URL + "scheduling/selectSchedulingProsDefine")
                .tag(tag)
                .upJson(paramObj)
                .execute(object : BusCallback<BaseResp<List<OrderProgressResp>>>() {
                    override fun onError(response: Response<BaseResp<List<OrderProgressResp>>>) {
                        super.onError(response)
                        emitter.onNext(mutableListOf())
                    }

                    override fun onFinish() {
                        super.onFinish()
                        emitter.onComplete()
                    }

                    override fun onBusinessSuccess(
                        response: Response<BaseResp<List<OrderProgressResp>>>,
                        isUseCache: Boolean
                    ) {
                        super.onBusinessSuccess(response, isUseCache)
                        val body = response.body().data
                        emitter.onNext(body ?: mutableListOf())
                    }
                })
        }
    }

    /**
     * Fetches the order's process records by coding. It uses the same emit-then-complete pattern,
     * with an empty list on error.
     */
    private fun requestOrderProgress(coding: String): Observable<List<OrderProgressResp>> {
        return Observable.create { emitter ->
            val paramObj = JSONObject()
            paramObj.put("coding", coding)
            OkGo.post<BaseResp<List<OrderProgressResp>>>(HttpConstants.BASE_URL + "scheduling/selectMachineOrderProgress")
                .tag(tag)
                .upJson(paramObj)
                .execute(object : BusCallback<BaseResp<List<OrderProgressResp>>>() {
                    override fun onError(response: Response<BaseResp<List<OrderProgressResp>>>) {
                        super.onError(response)
                        emitter.onNext(mutableListOf())
                    }

                    override fun onFinish() {
                        super.onFinish()
                        emitter.onComplete()
                    }

                    override fun onBusinessSuccess(
                        response: Response<BaseResp<List<OrderProgressResp>>>,
                        isUseCache: Boolean
                    ) {
                        super.onBusinessSuccess(response, isUseCache)
                        val body = response.body().data
                        emitter.onNext(body ?: mutableListOf())
                    }
                })
        }
    }
}
