/*
 * Sends the report-work requests for the attached view: submitting a report, fetching the current
 * user's machine permissions, paging report records and looking up a work order from a scanned
 * code. Each method posts to a path under HttpConstants.BASE_URL with OkGo, tagged with the
 * presenter's tag, and a BusCallback turns the outcome into an ApiResponse. The ApiResponse's
 * action string tells the view which request finished and whether it succeeded. Results reach the
 * view through onSuccess or onError, except in queryMachineBed, which hands them to a supplied
 * callback when one is given. The view is read with a safe call each time, so a reply that arrives
 * with no view attached is dropped.
 */
package com.lk.produce.function.reportWork.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.reportWork.entity.ConfirmReportParam
import com.lk.produce.function.reportWork.entity.QueryReportParam
import com.lk.produce.function.reportWork.entity.ReportDTO
import com.lk.produce.function.reportWork.entity.SmOrderPermissionDTO
import com.lk.produce.function.reportWork.entity.WorkDetailDTO
import com.lk.produce.function.reportWork.entity.WorkDetailParam
import app.common2.AppFacade
import app.common2.JsonUtils
import app.common2.ValueCallback2
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import com.lzy.okgo.OkGo

class ReportWorkPresenter : BasePresenter() {

    /**
     * 确认报工
     */
    fun confirmReport(param: ConfirmReportParam?) {
        // Loading is hidden separately on the error path and on the business-success path below,
        // because this callback does not override onFinish.
        view?.showLoading()

        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "smOrderReport/submitReport")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>?) {
                    super.onError(response)

                    view?.hideLoading()

                    // The view matches on the action string, so a transport error and a business
                    // reply of false both reach it as confirm_report_fail.
                    val result = ApiResponse("confirm_report_fail")

                    view?.onError(result)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)

                    view?.hideLoading()

                    // Only a data value of exactly true counts as success; false, a missing body
                    // or null data all take the failure branch.
                    val isSuccess = response.body()?.data == true

                    val result =
                        ApiResponse(if (isSuccess) "confirm_report_success" else "confirm_report_fail")
                    result.data = response.body()?.data

                    // The server's msg is shown when present, otherwise a local success or failure
                    // text chosen by isSuccess, so the user sees a message for both outcomes
                    // before the view is notified.
                    val msg =
                        response.body()?.msg ?: (if (isSuccess) "报工成功" else "报工失败")
                    AppFacade.showCenteredMessage(null, msg)

                    if (isSuccess) {
                        view?.onSuccess(result)
                    } else {
                        view?.onError(result)
                    }
                }
            })
    }

    /**
     * 查询当前用户设备机床权限
     */
    fun queryMachineBed(callback: ValueCallback2<ApiResponse<*>>? = null) {
        // This request never shows or hides the loading indicator.
        OkGo.post<BaseResp<SmOrderPermissionDTO>>(HttpConstants.BASE_URL + "smOrder/getPermissionByCurrentUser")
            .tag(tag)
            .execute(object : BusCallback<BaseResp<SmOrderPermissionDTO>>() {
                override fun onError(response: Response<BaseResp<SmOrderPermissionDTO>>?) {
                    super.onError(response)

                    val result = ApiResponse("permission_fail")

                    // A supplied callback takes the result instead of the view, so the caller can
                    // handle the permission answer without it passing through the view's shared
                    // onSuccess and onError.
                    if (callback != null) {
                        callback.invoke(result)
                    } else {
                        view?.onError(result)
                    }
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<SmOrderPermissionDTO>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)

                    val result = ApiResponse("permission_success")
                    result.data = response.body()?.data

                    if (callback != null) {
                        callback.invoke(result)
                    } else {
                        view?.onSuccess(result)
                    }
                }
            })
    }


    /**
     * 分页查询报工记录
     */
    fun queryReports(param: QueryReportParam) {
        OkGo.post<BaseResp<CommonPagination<ReportDTO>>>(HttpConstants.BASE_URL + "smOrderReport/page")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<ReportDTO>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<ReportDTO>>>?) {
                    super.onError(response)

                    val result = ApiResponse("list-fail")

                    view?.onError(result)
                }

                // Loading is hidden in onFinish so it closes on either outcome; this method never
                // calls showLoading, so any indicator comes from the caller.
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<ReportDTO>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)

                    val result = ApiResponse("list-success")
                    // A missing page or list becomes an empty list and a missing total becomes 0,
                    // so the view always receives a list and a number for paging.
                    result.data = response.body()?.data?.list ?: mutableListOf<ReportDTO>()
                    result.total = response.body()?.data?.total ?: 0

                    view?.onSuccess(result)
                }
            })
    }

    /**
     * 根据扫描结果获取工单详情列表
     */
    fun handleScanResult(scanText: String?) {
        // the scanned record's fields are separated by "|"
        val scanItems = try {
            // A null or empty scan throws into the catch below, which shows a rescan prompt and
            // returns before loading starts or a request is sent.
            if (scanText.isNullOrEmpty()) throw IllegalArgumentException()
            // Example: "P001|x|N7|B3" gives P001 at index 0 as the order code, N7 at index 2 as
            // numberCode and B3 at index 3 as blueprintCode; indexes beyond the split length read
            // as null through getOrNull.
            scanText.split("|").toMutableList()
        } catch (e: Exception) {
            AppFacade.showCenteredMessage(null, "未获取到扫描结果，请重新扫描")
            e.printStackTrace()
            return
        }

        view?.showLoading()

        val param = WorkDetailParam()
        // Only the first page of up to 10 rows is requested, and on success only its first entry
        // is used.
        param.pageNum = 1
        param.pageSize = 10
        param.numberCode = scanItems.getOrNull(2)
        param.blueprintCode = scanItems.getOrNull(3)

        // U9工单
        if (scanItems.getOrNull(8)?.toIntOrNull() == 2) {
            // Reached when field 8 parses to 2; any other value, a non-number or a missing field
            // takes the else branch and sets produceOrderCode instead.
            param.u9OrderCode = scanItems.getOrNull(0)
        } else {
            param.produceOrderCode = scanItems.getOrNull(0)
        }

        OkGo.post<BaseResp<CommonPagination<WorkDetailDTO>>>(HttpConstants.BASE_URL + "smOrderDetail/page")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<WorkDetailDTO>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<WorkDetailDTO>>>?) {
                    super.onError(response)

                    val result = ApiResponse("detail_list_fail")

                    view?.onError(result)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<WorkDetailDTO>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)

                    val result = ApiResponse("detail_list_success")
                    // Only the first matching detail is passed on; an empty or missing list gives
                    // null data while still reporting detail_list_success.
                    result.data = response.body()?.data?.list?.getOrNull(0)

                    view?.onSuccess(result)
                }
            })
    }
}
