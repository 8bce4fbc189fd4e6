/*
 * Fetches sales-contract data (statistics, order detail, product tree, history, receipts, shipment
 * info, table-column settings, contract files) and exports the sales-order sheet, all by POSTing
 * JSON to paths under HttpConstants.BASE_URL with OkGo. Every request carries the presenter's tag.
 * Each reply is turned into an ApiResponse whose string key ends in success or fail, so the view
 * can tell replies apart when they reach its shared onSuccess and onError. Methods that take a
 * callback send the result only to that callback when it is given, and to the view otherwise. The
 * export first fetches the column settings, then downloads the file with the presenter's own
 * httpClient and a DownloadCallback. The nested callback classes give other code the same reply
 * handling.
 */
package com.lk.produce.function.contract.presenter

import android.annotation.SuppressLint
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.BaseApp
import app.common2.FileSaver
import app.common2.ValueCallback2
import app.common2.JsonUtils
import app.common2.ListUtils
import app.common2.toObservable
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.CommonCallback
import com.lk.produce.core.http.CommonParam
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lk.produce.function.contract.entity.ContractFileDTO
import com.lk.produce.function.contract.entity.ContractFileParam
import com.lk.produce.function.contract.entity.ContractResp
import com.lk.produce.function.contract.entity.ErpProductDTO
import com.lk.produce.function.contract.entity.FilterParam
import com.lk.produce.function.contract.entity.OrderItemDTO
import com.lk.produce.function.contract.entity.ReceiveAmountDTO
import com.lk.produce.function.contract.entity.ShipmentInfoDTO
import com.lk.produce.function.contract.entity.UserTableTitleDTO
import com.lk.produce.function.contract.entity.UserTableTitleItem
import com.lk.produce.function.quotation.entity.ReceiveAmountParam
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import mvp.ApiResponse
import app.net.HttpClientFactory
import okhttp3.OkHttpClient
import org.json.JSONObject
import io.reactivex.Observable
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Presenter behind the contract screens; the view it reports to comes from BasePresenter, and
 * every reply is null-checked through view?, so a reply that arrives after the view is gone is
 * dropped.
 */
class OrderPresenter : BasePresenter() {

    @JvmField
    var httpClient: OkHttpClient = HttpClientFactory.createClient(120000, 120000, 120000)

    /**
     * Posts the whole FilterParam as JSON and returns one page of orders together with the
     * statistics object that wraps it; the caller shows the loading indicator, since this method
     * only hides it in onFinish.
     */
    fun loadSalesStatistic(info: FilterParam) {
        OkGo.post<BaseResp<ContractResp<OrderItemDTO>>>(HttpConstants.BASE_URL + "erp/selectErpOrderSalesStatstic")
            .tag(tag)
            .upJson(JsonUtils.toJson(info))
            .execute(object :
                BusCallback<BaseResp<ContractResp<OrderItemDTO>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<ContractResp<OrderItemDTO>>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    // The "list-success" key marks a statistics list reply; the view uses it to
                    // route the reply.
                    val resp = ApiResponse("list-success")
                    val commonResp = response.body().data
                    // When the server sends no pageList, data falls back to an empty list and
                    // total to 0, so the view can draw an empty page instead of failing on null.
                    resp.data = commonResp.pageList?.list ?: ArrayList<Any>()
                    resp.respArray = arrayOf(commonResp)
                    // respArray carries the whole ContractResp so the view can read the statistic
                    // figures outside the page list.
                    resp.total = commonResp.pageList?.total ?: 0
                    view?.onSuccess(resp)
                }

                override fun onError(response: Response<BaseResp<ContractResp<OrderItemDTO>>>?) {
                    super.onError(response)
                    val resp = ApiResponse("list-fail")
                    view?.onError(resp)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * 查询订单详情
     */
    fun loadOrderDetail(orderId: Int?) {
        // The indicator shown here is hidden in onFinish, which OkGo calls after both success and
        // error.
        view?.showLoading()
        val params = JSONObject()
        params.put("orderId", orderId)
        // The orderId is sent as the only JSON field; a null id is placed into the JSONObject as
        // given.
        OkGo.post<BaseResp<OrderItemDTO>>(HttpConstants.BASE_URL + "erp/selectErpOrderByOrderId")
            .tag(tag)
            .upJson(params)
            .execute(object :
                BusCallback<BaseResp<OrderItemDTO>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<OrderItemDTO>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    val resp = ApiResponse("detail-info-success")
                    resp.data = response.body().data
                    view?.onSuccess(resp)
                }

                override fun onError(response: Response<BaseResp<OrderItemDTO>>?) {
                    super.onError(response)
                    val resp = ApiResponse("detail-info-fail")
                    view?.onError(resp)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * Loads an order's product lines and rebuilds them into a two-level tree before the view sees
     * them, so the view only gets top-level items, each with its sub-items in children.
     */
    fun loadErpProductDetails(orderId: Int?) {
        view?.showLoading()

        OkGo.post<BaseResp<ErpProductDTO>>(HttpConstants.BASE_URL + "erp/selectErpOrderDetailByOrderId")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("orderId", orderId)
            })
            .execute(
                object :
                    BusCallback<BaseResp<ErpProductDTO>>() {
                    override fun onBusinessSuccess(
                        response: Response<BaseResp<ErpProductDTO>>,
                        isFromCache: Boolean
                    ) {
                        super.onBusinessSuccess(response, isFromCache)
                        val resp = ApiResponse("erp_product_success")
                        val data = response.body()?.data
                        // For each group, the items with a null relatedId become parents and the
                        // others attach to the parent whose id they name. For example, items id 1
                        // (relatedId null), 2 (relatedId 1), 3 (relatedId 1) and 4 (relatedId
                        // null) become list [1, 4], where 1 has children [2, 3] and 4 has none.
                        data?.list?.forEach { outer ->
                            // 找出所有父节点（relatedId为null）
                            val parents = outer.list?.filter { it.relatedId == null }

                            // 为每个父节点查找子节点
                            parents?.forEach { parent ->
                                val children = outer.list.filter { parent.id == it.relatedId }
                                // filter builds a new list, so removing the child items from
                                // outer.list in the next step does not empty these children lists;
                                // the order of the two steps still matters, since removing first
                                // would leave nothing to attach.
                                parent.children = children
                            }

                            // 移除所有子节点（relatedId不为null）
                            val iterator = outer.list?.iterator()
                            // Drops every item that has a relatedId. That includes items whose
                            // relatedId matches no parent, and items pointing at another child.
                            // Those items end up in no children list and leave the result, so only
                            // two levels are kept. The removal goes through the iterator, so
                            // outer.list must be a list that allows removal.
                            while (iterator != null && iterator.hasNext()) {
                                if (iterator.next().relatedId != null) {
                                    iterator.remove()
                                }
                            }
                        }

                        resp.data = data
                        view?.onSuccess(resp)
                    }

                    override fun onError(response: Response<BaseResp<ErpProductDTO>>?) {
                        super.onError(response)
                        val resp = ApiResponse("erp_product_fail")
                        view?.onError(resp)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.hideLoading()
                    }

                }
            )
    }

    /**
     * 订单历史版本查询
     */
    fun loadHistoryCals(orderId: Int?, callback: ValueCallback2<ApiResponse<*>>? = null) {
        // Shows the indicator even when a callback is given; onFinish hides it on every path.
        view?.showLoading()
        OkGo.post<BaseResp<List<OrderItemDTO>>>(HttpConstants.BASE_URL + "erp/selectHistorycals")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("orderId", orderId)
            }).execute(object :
                BusCallback<BaseResp<List<OrderItemDTO>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<OrderItemDTO>>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    val resp = ApiResponse("history-success")
                    val commonResp = response.body()?.data ?: ArrayList()
                    resp.data = commonResp
                    // A callback takes the reply in place of the view, so the caller decides how a
                    // history reply is shown; the view gets nothing for that call.
                    if (callback == null) {
                        view?.onSuccess(resp)
                    } else {
                        callback(resp)
                    }
                }

                override fun onError(response: Response<BaseResp<List<OrderItemDTO>>>?) {
                    super.onError(response)
                    val resp = ApiResponse("history-fail")
                    if (callback == null) {
                        view?.onError(resp)
                    } else {
                        callback(resp)
                    }
                }

                // Runs after success or error, so the indicator never stays up, whichever of view
                // or callback got the reply.
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }


    /**
     * Fetches the receipts for one order number as a single fixed page, without showing the
     * indicator itself.
     */
    fun loadReceiveAmounts(orderNo: String?) {
        val param = ReceiveAmountParam()
        // Only page 1 with at most 100 rows is asked for, so an order with more receipts gets its
        // first 100 in data. total still reports the server's full count, and the view can compare
        // it with the list size.
        param.pageNum = 1
        param.pageSize = 100
        param.orderNo = orderNo
        OkGo.post<BaseResp<CommonPagination<ReceiveAmountDTO>>>(HttpConstants.BASE_URL + "erpRecoveryRateReport/selectByOrderNo")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object :
                BusCallback<BaseResp<CommonPagination<ReceiveAmountDTO>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<ReceiveAmountDTO>>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    val resp = ApiResponse("receive-amount-success")
                    // A missing body or data gives an empty list and a total of 0 in place of
                    // null.
                    val commonResp = response.body()?.data?.list ?: ArrayList()
                    resp.data = commonResp
                    resp.total = response.body()?.data?.total ?: 0
                    view?.onSuccess(resp)
                }

                override fun onError(response: Response<BaseResp<CommonPagination<ReceiveAmountDTO>>>?) {
                    super.onError(response)
                    val resp = ApiResponse("receive-amount-fail")
                    view?.onError(resp)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }


    /**
     * 出机信息
     */
    fun selectItemShipmentDetails(orderId: Int?, callback: ValueCallback2<ApiResponse<*>>?) {
        // Shows and hides no loading indicator, because there is no onFinish here. A caller that
        // shows one, such as code using fetchItemShipmentDetails, has to hide it itself.
        OkGo.post<BaseResp<ShipmentInfoDTO>>(HttpConstants.BASE_URL + "erp/selectItemShipmentDetails")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("orderId", orderId)
            }).execute(object :
                BusCallback<BaseResp<ShipmentInfoDTO>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<ShipmentInfoDTO>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    val resp = ApiResponse("shipment-info-success")
                    resp.data = response.body()?.data
                    // resp.data may be null when the server sends no data; it is passed on as it
                    // is, to the callback or else to the view.
                    if (callback == null) {
                        view?.onSuccess(resp)
                    } else {
                        callback(resp)
                    }
                }

                // The fail reply carries no data, only the "shipment-info-fail" key.
                override fun onError(response: Response<BaseResp<ShipmentInfoDTO>>?) {
                    super.onError(response)
                    val resp = ApiResponse("shipment-info-fail")
                    if (callback == null) {
                        view?.onError(resp)
                    } else {
                        callback(resp)
                    }
                }
            })
    }

    /**
     * 查询用户表头配置
     */
    fun selectUserTableTitle(callback: ValueCallback2<ApiResponse<*>>?) {
        //合同列表
        val params = JSONObject()
        // type 2 asks for the column settings of the contract list table, as the comment above
        // says.
        params.put("type", 2)
        // Loads the user's saved column settings for the contract table and always hands back a
        // usable column list: the server's own list when it parses and is not empty, and the
        // built-in default list otherwise.
        OkGo.post<BaseResp<UserTableTitleDTO>>(HttpConstants.BASE_URL + "rankMachineInformation/selectUserTableTitle")
            .tag(tag)
            .upJson(params)
            .execute(object :
                BusCallback<BaseResp<UserTableTitleDTO>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<UserTableTitleDTO>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    val resp = ApiResponse("user-table-title-success")
                    // tableTitle arrives as a JSON string inside the reply. Any parse error is
                    // printed and turns into null, which sends the code to the default columns
                    // below instead of failing the reply.
                    val titles = try {
                        val tableTitle = response.body()?.data?.tableTitle
                        JsonUtils.fromJsonList(tableTitle, UserTableTitleItem::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    // Built-in column list, parsed again on every success. It serves as the
                    // fallback set of columns and also as the only source of each column's
                    // mapping, the field name the value is read from. That name can differ from
                    // prop, for example prop amountName maps to amount and endCustomerName maps to
                    // endCustomerNameZh.
                    val serverDefaultTitles = JsonUtils.fromJsonList(
                        """
                            [
                                {
                                    "prop": "statusNameZh",
                                    "label": "状态",
                                    "minWidth": "80",
                                    "align": "center",
                                    "visible": true,
                                    "slot": "statusNameZh",
                                    "mapping": "statusNameZh",
                                    "sortable": "custom"
                                },
                                {
                                    "prop": "orderNo",
                                    "label": "合同编号",
                                    "minWidth": "115",
                                    "align": "center",
                                    "visible": true,
                                    "slot": "orderNo",
                                    "mapping": "orderNo",
                                    "sortable": "custom"
                                },
                                {
                                    "prop": "customerNo",
                                    "label": "客户编号",
                                    "minWidth": "115",
                                    "align": "center",
                                    "visible": true,
                                    "sortable": "custom",
                                    "mapping": "customerNo",
                                    "slot": "customerNo"
                                },
                                {
                                    "prop": "customerName",
                                    "label": "客户名称",
                                    "minWidth": "235",
                                    "align": "left",
                                    "visible": true,
                                    "sortable": "custom",
                                    "mapping": "customerName",
                                    "slot": "customerName"
                                },
                                {
                                    "prop": "orderItem",
                                    "label": "产品",
                                    "minWidth": "210",
                                    "align": "left",
                                    "visible": true,
                                    "mapping": "orderItemList",
                                    "slot": "orderItem"
                                },
                                {
                                    "prop": "amountName",
                                    "label": "签约金额",
                                    "minWidth": "135",
                                    "align": "right",
                                    "mapping": "amount",
                                    "visible": true
                                },
                                {
                                    "prop": "shipmentAmountName",
                                    "label": "出机金额",
                                    "minWidth": "135",
                                    "align": "right",
                                    "mapping": "shipmentAmount",
                                    "visible": true
                                },
                                {
                                    "prop": "sealAmountName",
                                    "label": "客户盖章后签收金额",
                                    "minWidth": "155",
                                    "align": "right",
                                    "mapping": "sealAmount",
                                    "visible": true
                                },
                                {
                                    "prop": "amountOName",
                                    "label": "签约金额(税后)",
                                    "minWidth": "135",
                                    "align": "right",
                                    "mapping": "amount_o",
                                    "visible": true
                                },
                                {
                                    "prop": "shipmentAmountOName",
                                    "label": "出机金额(税后)",
                                    "minWidth": "135",
                                    "align": "right",
                                    "mapping": "shipmentAmount_o",
                                    "visible": true
                                },
                                {
                                    "prop": "sealAmountOName",
                                    "label": "客户盖章后签收金额(税后)",
                                    "minWidth": "175",
                                    "align": "right",
                                    "mapping": "sealAmount_o",
                                    "visible": true
                                },
                                {
                                    "prop": "mainQty",
                                    "label": "主机数",
                                    "minWidth": "70",
                                    "align": "center",
                                    "visible": true,
                                    "mapping": "mainQty",
                                    "slot": "mainQty"
                                },
                                {
                                    "prop": "shipmentQty",
                                    "label": "已出机数",
                                    "minWidth": "70",
                                    "align": "center",
                                    "visible": true,
                                    "mapping": "shipmentQty",
                                    "slot": "shipmentQty"
                                },
                                {
                                    "prop": "estimatedQty",
                                    "label": "未出机数",
                                    "minWidth": "70",
                                    "align": "center",
                                    "visible": true,
                                    "mapping": "estimatedQty",
                                    "slot": "estimatedQty"
                                },
                                {
                                    "prop": "returnQty",
                                    "label": "退货数",
                                    "minWidth": "70",
                                    "align": "center",
                                    "visible": true,
                                    "mapping": "returnQty",
                                    "slot": "returnQty"
                                },
                                {
                                    "prop": "sealQty",
                                    "label": "盖章验收数",
                                    "minWidth": "100",
                                    "align": "center",
                                    "visible": true,
                                    "mapping": "sealQty",
                                    "slot": "sealQty"
                                },
                                {
                                    "prop": "shipmentStatus",
                                    "label": "出机审批",
                                    "minWidth": "85",
                                    "align": "center",
                                    "visible": true,
                                    "mapping": "shipmentStatus",
                                    "slot": "shipmentStatus"
                                },
                                {
                                    "prop": "orderDate",
                                    "label": "签约日期",
                                    "minWidth": "105",
                                    "align": "center",
                                    "visible": true,
                                    "slot": "orderDate",
                                    "mapping": "orderDate",
                                    "sortable": "custom"
                                },
                                {
                                    "prop": "estimatedShipmentDate",
                                    "label": "预计出机日期",
                                    "minWidth": "125",
                                    "align": "center",
                                    "visible": true,
                                    "mapping": "estimatedShipmentDate",
                                    "slot": "estimatedShipmentDate",
                                    "sortable": "custom"
                                },
                                {
                                    "prop": "shipmentDate",
                                    "label": "实际出机日期",
                                    "minWidth": "125",
                                    "align": "center",
                                    "visible": true,
                                    "mapping": "shipmentDate",
                                    "slot": "shipmentDate",
                                    "sortable": "custom"
                                },
                                {
                                    "prop": "fileQty",
                                    "label": "文件",
                                    "minWidth": "60",
                                    "align": "center",
                                    "visible": true,
                                    "mapping": "fileQty",
                                    "slot": "fileQty"
                                },
                                {
                                    "prop": "salesCompanyName",
                                    "label": "销售公司",
                                    "minWidth": "200",
                                    "align": "center",
                                    "visible": true,
                                    "mapping": "salesCompanyName",
                                    "slot": "salesCompanyName",
                                    "sortable": "custom"
                                },
                                {
                                    "prop": "depositAmount",
                                    "label": "定金金额",
                                    "minWidth": "90",
                                    "align": "center",
                                    "mapping": "depositAmount",
                                    "visible": true
                                },
                                {
                                    "prop": "depositDate",
                                    "label": "定金日期",
                                    "minWidth": "100",
                                    "align": "center",
                                    "visible": true,
                                    "mapping": "depositDate",
                                    "slot": "depositDate"
                                },
                                {
                                    "prop": "endCustomerNo",
                                    "label": "最终客户编号",
                                    "minWidth": "120",
                                    "align": "center",
                                    "mapping": "endCustomerNo",
                                    "visible": true
                                },
                                {
                                    "prop": "endCustomerName",
                                    "label": "最终客户名称",
                                    "minWidth": "180",
                                    "align": "center",
                                    "mapping": "endCustomerNameZh",
                                    "visible": true
                                },
                                {
                                    "prop": "endUserContractNo",
                                    "label": "最终客户合同编号",
                                    "minWidth": "140",
                                    "align": "center",
                                    "mapping": "endUserContractNo",
                                    "visible": true
                                },
                                {
                                    "prop": "businessName",
                                    "label": "事业部",
                                    "minWidth": "115",
                                    "align": "center",
                                    "mapping": "businessName",
                                    "visible": true
                                },
                                {
                                    "prop": "area",
                                    "label": "区域",
                                    "minWidth": "115",
                                    "align": "center",
                                    "visible": true,
                                    "mapping": "area",
                                    "sortable": "custom"
                                },
                                {
                                    "prop": "followUpRemark",
                                    "label": "跟进事项备注",
                                    "minWidth": "250",
                                    "align": "left",
                                    "mapping": "followUpRemark",
                                    "visible": true
                                },
                                {
                                    "prop": "receiptDate",
                                    "label": "签收日期",
                                    "minWidth": "115",
                                    "align": "center",
                                    "slot": "receiptDate",
                                    "mapping": "receiptDate",
                                    "visible": true
                                },
                                {
                                    "prop": "installStartDate",
                                    "label": "安装开始日期",
                                    "minWidth": "115",
                                    "align": "center",
                                    "slot": "installStartDate",
                                    "mapping": "installStartDate",
                                    "visible": true
                                },
                                {
                                    "prop": "installEndDate",
                                    "label": "安装结束日期",
                                    "minWidth": "115",
                                    "align": "center",
                                    "slot": "installEndDate",
                                    "mapping": "installEndDate",
                                    "visible": true
                                },
                                {
                                    "prop": "debugStartDate",
                                    "label": "调试开始日期",
                                    "minWidth": "115",
                                    "align": "center",
                                    "slot": "debugStartDate",
                                    "mapping": "debugStartDate",
                                    "visible": true
                                },
                                {
                                    "prop": "debugEndDate",
                                    "label": "调试结束日期",
                                    "minWidth": "115",
                                    "align": "center",
                                    "slot": "debugEndDate",
                                    "mapping": "debugEndDate",
                                    "visible": true
                                },
                                {
                                    "prop": "customerSealAndAcceptanceDate",
                                    "label": "客户盖章验收日期",
                                    "minWidth": "155",
                                    "align": "center",
                                    "slot": "customerSealAndAcceptanceDate",
                                    "mapping": "customerSealAndAcceptanceDate",
                                    "sortable": "custom",
                                    "visible": true
                                },
                                {
                                    "prop": "creator",
                                    "label": "创建人",
                                    "minWidth": "145",
                                    "mapping": "creator",
                                    "align": "center",
                                    "visible": true
                                },
                                {
                                    "prop": "createdAt",
                                    "label": "创建时间",
                                    "minWidth": "155",
                                    "align": "center",
                                    "mapping": "createdAt",
                                    "visible": true,
                                    "sortable": "custom"
                                },
                                {
                                    "prop": "modifier",
                                    "label": "修改人",
                                    "minWidth": "145",
                                    "mapping": "modifier",
                                    "align": "center",
                                    "visible": true
                                },
                                {
                                    "prop": "updatedAt",
                                    "label": "修改时间",
                                    "minWidth": "155",
                                    "align": "center",
                                    "visible": true,
                                    "mapping": "updatedAt",
                                    "sortable": "custom"
                                }
                            ]
                        """.trimIndent(),
                        UserTableTitleItem::class.java
                    )
                    // 未取到表头配置时使用本地默认表头
                    val finalTitles = if (ListUtils.isEmpty(titles)) {
                        // Used when titles is null or empty, whether the server sent nothing or
                        // the parse above failed.
                        serverDefaultTitles
                    } else {
                        titles
                    }
                    //处理字段映射关系
                    finalTitles!!.forEach { item ->
                        val items = serverDefaultTitles.filter { it.prop == item.prop }
                        // Overwrites the mapping of every column with the default's mapping for
                        // the same prop, whatever the server sent. A server column whose prop has
                        // no entry in the defaults gets a null mapping; order, labels and
                        // visibility still come from the chosen list.
                        item.mapping = items.getOrNull(0)?.mapping
                    }
                    // The column list is handed on as a list, which downloadOrderExcel depends on
                    // when it casts data to MutableList.
                    resp.data = finalTitles
                    // exportSalesOrders passes a lambda here, so during an export the view never
                    // gets this reply and only the download goes on.
                    if (callback == null) {
                        view?.onSuccess(resp)
                    } else {
                        callback(resp)
                    }
                }

                // No onFinish is overridden, so this request neither shows nor hides the
                // indicator.
                override fun onError(response: Response<BaseResp<UserTableTitleDTO>>?) {
                    super.onError(response)
                    val resp = ApiResponse("user-table-title-fail")
                    if (callback == null) {
                        view?.onError(resp)
                    } else {
                        callback(resp)
                    }
                }

            })

    }

    /**
     * 查询合同文件列表
     */
    fun selectErpFilesByOrderNo(param: ContractFileParam?, callback: ValueCallback2<ApiResponse<*>>?) {
        // Posts the given ContractFileParam as JSON and answers with one page of contract files.
        OkGo.post<BaseResp<CommonPagination<ContractFileDTO>>>(HttpConstants.BASE_URL + "erp/selectErpFilesByOrderNo")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<ContractFileDTO>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<ContractFileDTO>>>?) {
                    super.onError(response)
                    val resp = ApiResponse("contract_file_fail")
                    if (callback == null) {
                        view?.onError(resp)
                    } else {
                        callback(resp)
                    }
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<ContractFileDTO>>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    val resp = ApiResponse("contract_file_success")
                    // A missing page gives an empty list and a total of 0.
                    resp.data = response.body()?.data?.list ?: ArrayList<Any>()
                    resp.total = response.body()?.data?.total ?: 0
                    // pageNum is copied from the request so the caller can tell a first page from
                    // a later one when it merges results. param must be non-null whenever the
                    // request succeeds, or the !! throws here.
                    resp.pageNum = param!!.pageNum
                    // The callback takes priority over the view, as in the other callback-taking
                    // methods.
                    if (callback == null) {
                        view?.onSuccess(resp)
                    } else {
                        callback(resp)
                    }
                }
            })
    }

    /**
     * Export runs in two steps: fetch the table columns, then download the sheet built from them.
     * The indicator shown here is hidden by downloadOrderExcel when it gives up, or by
     * DownloadCallback.onFinish after the download.
     */
    fun exportSalesOrders(filter: FilterParam) {
        view?.showLoading("正在导出文件...")
        // Trailing-lambda form of the callback parameter; the success and fail replies both go to
        // downloadOrderExcel, which checks the reply's data itself.
        selectUserTableTitle {
            // this still refers to the presenter inside the lambda, since ValueCallback2 is called
            // as a function type here.
            downloadOrderExcel(filter, this, it)
        }
    }

    /**
     * SimpleDateFormat is created with the default locale, and the lint warning about that is
     * suppressed.
     */
    @SuppressLint("SimpleDateFormat")
    private fun downloadOrderExcel(
        filter: FilterParam, presenter: OrderPresenter, result: ApiResponse<*>
    ) {
        // Any exception in building or starting the request is printed and not rethrown, so
        // exportSalesOrders returns as normal.
        try {
            // A fail reply from selectUserTableTitle does not set data to a list, so it ends here.
            // The loading indicator is hidden and no file is requested.
            val titles = result.data as? MutableList<*> ?: run {
                presenter.view?.hideLoading()
                return
            }
            // Download target is a doc_contract_file folder under the app's cache, found through
            // AppUtils. FileSaver.saveToDocuments later copies the file out of there.
            val parentDir = AppUtils.getCacheDirectory(BaseApp.instance, "doc_contract_file")
            // The stamp has second precision, so exports started in different seconds get
            // different file names.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val fileName = "销售合同表-${timestamp}.xlsx"
            // Writes the column list into the caller's FilterParam. The same filter object keeps
            // this tableTitle after the call and is sent in the body below.
            filter.tableTitle = JsonUtils.toJson(titles)
            // Tagged with the presenter and sent through presenter.httpClient, not OkGo's default
            // client; DownloadCallback writes the reply body to parentDir under fileName.
            OkGo.post<File>(HttpConstants.BASE_URL + "erp/downloadErpSalesOrders")
                .tag(presenter)
                .client(presenter.httpClient)
                .upJson(JsonUtils.toJson(filter))
                .execute(DownloadCallback(fileName, presenter, parentDir.absolutePath))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Exposes selectErpFilesByOrderNo as an Observable through the toObservable helper, with param
     * as its argument.
     */
    fun fetchContractFiles(param: ContractFileParam): Observable<ApiResponse<*>> {
        return this::selectErpFilesByOrderNo.toObservable(param)
    }

    /**
     * Exposes selectUserTableTitle as an Observable through the toObservable helper; it takes no
     * request arguments.
     */
    fun fetchUserTableTitle(): Observable<ApiResponse<*>> {
        return this::selectUserTableTitle.toObservable()
    }

    /**
     * Exposes selectItemShipmentDetails as an Observable through the toObservable helper, with
     * orderId as its argument.
     */
    fun fetchItemShipmentDetails(orderId: Int?): Observable<ApiResponse<*>> {
        return this::selectItemShipmentDetails.toObservable(orderId)
    }


    /**
     * Reply handler for a sales-company filter list, built outside this class. It sends
     * "select-sale-company-*" replies to the given callback, or else to the presenter's view. It
     * has no onFinish, so it leaves the loading indicator alone.
     */
    class SelectSalesCompanyCallback(
        private val callback: ValueCallback2<ApiResponse<*>>?, presenter: OrderPresenter
    ) : BusCallback<BaseResp<List<OrderFilterDTO>>>() {
        /**
         * Kept to reach presenter.view when no callback is given; the handler holds the presenter
         * for as long as the request lives.
         */
        private val presenter: OrderPresenter = presenter

        override fun onBusinessSuccess(
            response: Response<BaseResp<List<OrderFilterDTO>>>, isFromCache: Boolean
        ) {
            super.onBusinessSuccess(response, isFromCache)
            val resp = ApiResponse("select-sale-company-success")
            // A missing body or data gives an empty list, so callers never see a null list on
            // success.
            resp.data = response.body()?.data ?: ArrayList<Any>()
            // A non-null callback means the view is not told about this reply.
            if (callback == null) {
                presenter.view?.onSuccess(resp)
            } else {
                callback.invoke(resp)
            }
        }

        override fun onError(response: Response<BaseResp<List<OrderFilterDTO>>>?) {
            super.onError(response)
            val resp = ApiResponse("select-sale-company-fail")
            if (callback == null) {
                presenter.view?.onError(resp)
            } else {
                callback.invoke(resp)
            }
        }
    }


    /**
     * Same handling as SelectSalesCompanyCallback, for the shipment-terms filter list under the
     * "shipment-term-*" keys.
     */
    class SelectErpShipmentTermsCallback(
        private val callback: ValueCallback2<ApiResponse<*>>?, presenter: OrderPresenter
    ) : BusCallback<BaseResp<List<OrderFilterDTO>>>() {
        private val presenter: OrderPresenter = presenter

        override fun onBusinessSuccess(
            response: Response<BaseResp<List<OrderFilterDTO>>>, isFromCache: Boolean
        ) {
            super.onBusinessSuccess(response, isFromCache)
            val resp = ApiResponse("shipment-term-success")
            // A missing body or data gives an empty list, as in the sales-company handler.
            resp.data = response.body()?.data ?: ArrayList<Any>()
            if (callback == null) {
                presenter.view?.onSuccess(resp)
            } else {
                callback.invoke(resp)
            }
        }

        override fun onError(response: Response<BaseResp<List<OrderFilterDTO>>>?) {
            super.onError(response)
            val resp = ApiResponse("shipment-term-fail")
            if (callback == null) {
                presenter.view?.onError(resp)
            } else {
                callback.invoke(resp)
            }
        }
    }

    /**
     * Reply handler for an order looked up by order number. It sends the same "detail-info-*" keys
     * as loadOrderDetail, so a view that handles detail replies shows both lookups the same way.
     * It hides no loading indicator.
     */
    class SelectErpOrderByOrderNoCallback(
        private val callback: ValueCallback2<ApiResponse<*>>?,
        presenter: OrderPresenter
    ) : BusCallback<BaseResp<OrderItemDTO>>() {
        private val presenter: OrderPresenter = presenter

        override fun onError(response: Response<BaseResp<OrderItemDTO>>?) {
            super.onError(response)
            // The fail reply carries no data.
            val resp = ApiResponse("detail-info-fail")
            if (callback == null) {
                presenter.view?.onError(resp)
            } else {
                callback.invoke(resp)
            }
        }

        override fun onBusinessSuccess(
            response: Response<BaseResp<OrderItemDTO>>, isFromCache: Boolean
        ) {
            super.onBusinessSuccess(response, isFromCache)
            // The body is read without a null check, unlike the list handlers above.
            val resp = ApiResponse("detail-info-success")
            resp.data = response.body().data
            if (callback == null) {
                presenter.view?.onSuccess(resp)
            } else {
                callback.invoke(resp)
            }
        }
    }

    /**
     * Saves a downloaded file into absolutePath under name, shows any error as a centered message,
     * and hides the presenter's loading indicator when the download ends.
     */
    class DownloadCallback(name: String, presenter: OrderPresenter, absolutePath: String) :
        FileCallback(absolutePath, name) {
        private val presenter: OrderPresenter = presenter

        /**
         * Before the request is sent, the shared CommonParam keys and headers are added, since
         * this callback does not go through the BusCallback used by the other requests.
         */
        override fun onStart(request: Request<File, *>?) {
            super.onStart(request)
            request?.params(CommonParam.getCommonKeys(request))
            request?.headers(CommonParam.getCommonHeaders(request))
        }

        /**
         * Hides the indicator that exportSalesOrders showed, after success or error.
         */
        override fun onFinish() {
            super.onFinish()
            presenter.view?.hideLoading()
        }

        /**
         * The error message comes from CommonCallback.handleException applied to the reply's
         * exception, which may be null when response is null.
         */
        override fun onError(response: Response<File>?) {
            super.onError(response)
            val message =
                CommonCallback<Any>().handleException(response?.getException())
            AppFacade.showCenteredMessage(null, message)
        }

        /**
         * super.onSuccess is not called; the finished file is handed straight to FileSaver.
         */
        override fun onSuccess(response: Response<File>?) {
            // A null response or body leaves nothing to save, so the method returns.
            val file = response?.body() ?: return
            val absolutePath = file.absolutePath
            val name = file.name
            // Copies the file from the cache folder into the documents store under its own name,
            // with the xlsx MIME type.
            FileSaver.saveToDocuments(
                absolutePath,
                name,
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                true
            )
        }

        /**
         * Only calls the parent method; no progress is shown to the view.
         */
        override fun downloadProgress(progress: Progress?) {
            super.downloadProgress(progress)
        }
    }
}
