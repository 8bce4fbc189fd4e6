/*
 * Wraps the quotation screens' HTTP calls in one presenter. Each method builds a JSON POST body,
 * sends it with OkGo to a path under HttpConstants.BASE_URL, and turns the reply into either an
 * ApiResponse tagged with a string key or a plain Boolean. Results reach callers in two ways.
 * List, order and delete actions report to the attached view through onSuccess/onError and mostly
 * pair showLoading with a hideLoading in onFinish. Cart, draft and edit actions hand results to a
 * ValueCallback2, which the observe* wrappers pass to RxUtils. The constructor's type value is the
 * one piece of shared state, and many requests write it into their body or parameter object.
 */
package com.lk.produce.function.quotation.presenter

import app.common2.AppFacade
import app.common2.JsonUtils
import app.common2.RxUtils
import app.common2.ValueCallback2
import com.lzy.okgo.OkGo
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonConfigDTO
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.orderApprove.entity.StockListDTO
import com.lk.produce.function.quotation.entity.AddLineParam
import com.lk.produce.function.quotation.entity.AddToCartParam
import com.lk.produce.function.quotation.entity.AppendSubOrderParam
import com.lk.produce.function.quotation.entity.ConditionDTO
import com.lk.produce.function.quotation.entity.CustomerInfoDTO
import com.lk.produce.function.quotation.entity.CustomerInfoDTO2
import com.lk.produce.function.quotation.entity.DeleteSubOrderParam
import com.lk.produce.function.quotation.entity.DiscountParam
import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lk.produce.function.quotation.entity.FilterDTO
import com.lk.produce.function.quotation.entity.FilterParam
import com.lk.produce.function.quotation.entity.ProductItemDTO
import com.lk.produce.function.quotation.entity.HistoryPriceDTO
import com.lk.produce.function.quotation.entity.HistoryPriceParam
import com.lk.produce.function.quotation.entity.LineRemoveParam
import com.lk.produce.function.quotation.entity.MergeSplitOrderParam
import com.lk.produce.function.quotation.entity.ProductStockParam
import com.lk.produce.function.quotation.entity.QuotationFileDTO
import com.lk.produce.function.quotation.entity.QuotationParam
import com.lk.produce.function.quotation.entity.SettleCartParam
import com.lk.produce.function.quotation.entity.ShoppingCartDTO
import com.lk.produce.function.quotation.entity.SurroundParam
import mvp.ApiResponse
import org.json.JSONObject
import com.lzy.okgo.model.Response

/**
 * 报价
 */
class QuotationPresenter @JvmOverloads constructor(
    var type: Int = 1
) : BasePresenter() {
    /**
     * 查询报价单单据列表
     */
    fun loadOrderPage(param: CommonPageParam) {
        // The presenter's type overwrites whatever the caller put in param.type, so every page is
        // filtered by this instance's type; the caller's object is changed in place, not copied.
        param.type = type
        // The request carries the presenter's tag, which lets OkGo cancel it together with the
        // presenter's other tagged calls.
        OkGo.post<BaseResp<CommonPagination<DraftsDTO>>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOrder/page")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<DraftsDTO>>>() {
                // Business-success path of BusCallback: the first apply fills the ApiResponse from
                // the pagination wrapper, and the second hands the same object to the view.
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<DraftsDTO>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    ApiResponse("list-success").apply {
                        // A missing body, data or list yields an empty list and a total of 0, so
                        // the view always receives a non-null payload under the list-success key.
                        payload = response.body()?.data?.list ?: ArrayList<Any>()
                        total = response.body()?.data?.total ?: 0
                    }.apply {
                        view?.onSuccess(this)
                    }
                }

                // Failure carries only the key list-fail with no payload or total, so the view has
                // no server message to show.
                override fun onError(response: Response<BaseResp<CommonPagination<DraftsDTO>>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("list-fail"))
                }

                // hideLoading runs from onFinish on both outcomes, yet this method never calls
                // showLoading, so it only dismisses an indicator the caller raised.
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * 查询地址簿
     */
    @JvmOverloads
    fun loadAddressBook(callback: ValueCallback2<ApiResponse<*>>? = null) {
        // The whole address book comes in one request for page 1 with a page size of 1000; no
        // later page is ever requested, so at most the first 1000 entries arrive.
        OkGo.post<BaseResp<List<Any>>>(HttpConstants.BASE_URL + "erpDieCastingQuotationAddressBook/page")
            .tag(tag)
            .upJson(JsonUtils.toJson(CommonPageParam().apply {
                pageNum = 1
                pageSize = 1000
            }))
            .execute(object : BusCallback<BaseResp<List<Any>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<Any>>>,
                    fromCache: Boolean
                ) {
                    // This method neither shows nor hides a loading indicator and defines no
                    // onFinish.
                    super.onBusinessSuccess(response, fromCache)
                    ApiResponse("address-book-success").apply {
                        payload = response.body()?.data ?: ArrayList<Any>()
                    }.apply {
                        // With no callback, callback?.onResult(this) is null and the Elvis
                        // operator falls through to the view, so a caller that passes nothing gets
                        // the result on the view instead.
                        callback?.onResult(this) ?: view?.onSuccess(this)
                    }
                }

                override fun onError(response: Response<BaseResp<List<Any>>>) {
                    super.onError(response)
                    ApiResponse("address-book-fail").apply {
                        // The same fallback as the success path: the address-book-fail response
                        // goes to the callback when one is given, otherwise to view.onError.
                        callback?.onResult(this) ?: view?.onError(this)
                    }
                }
            })
    }

    /**
     * 获取系列筛选数据
     */
    fun loadMachineGroups(param: FilterParam?, callback: ValueCallback2<ApiResponse<*>>? = null) {
        // Loading is shown here, but nothing in this method hides it; the response is handled by
        // RequestGroupCallback, which receives the filter param, the callback and this presenter.
        view?.showLoading()
        OkGo.post<BaseResp<List<FilterDTO>>>(HttpConstants.BASE_URL + "erpDieCastingQuotationMachine/selectErpDieCastingQuotationMachine")
            .tag(tag)
            .upJson(JSONObject().apply {
                // org.json drops a key when put is given a null value, so each filter field that
                // is null, or all of them when param itself is null, is left out of the body.
                put("level", param?.level)
                put("keyword", param?.keyword)
                put("parentId", param?.parentId)
                // Unlike the filter fields, type is always present because it comes from the
                // presenter, not from param.
                put("type", type)
                put("machineType", param?.machineType)
            })
            .execute(RequestGroupCallback(param, callback, this))
    }

    /**
     * 获取系列筛选数据
     * 返回Rx响应数据
     */
    fun observeMachineGroups(param: FilterParam) = RxUtils.observeWith(::loadMachineGroups, param)

    /**
     * 查询配置项列表
     */
    @JvmOverloads
    fun loadProductOptions(categoryId: Int?, callback: ValueCallback2<ApiResponse<*>>? = null) {
        // The body is just categoryId and the presenter's type; a null categoryId is dropped from
        // the JSON, and the reply is handled by RequestProductListCallback with the callback and
        // this presenter.
        OkGo.post<BaseResp<List<ProductItemDTO>>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOption/list")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("categoryId", categoryId)
                put("type", type)
            })
            .execute(RequestProductListCallback(callback, this))
    }


    /**
     * 查询已保存的方案
     */
    @JvmOverloads
    fun loadShoppingCart(
        param: CommonPageParam,
        callback: ValueCallback2<List<ShoppingCartDTO>>? = null
    ) {
        // As in loadOrderPage, the caller's param gets the presenter's type before sending.
        // RequestShoppingCartCallback receives a callback typed to List<ShoppingCartDTO>, unlike
        // the ApiResponse callbacks used elsewhere.
        param.type = type
        OkGo.post<BaseResp<CommonPagination<ShoppingCartDTO>>>(HttpConstants.BASE_URL + "erpDieCastingQuotationOrderCart/page")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(RequestShoppingCartCallback(callback, this))
    }

    /**
     * 获取客户
     */
    fun loadCustomers(commonPageParam: CommonPageParam) {
        // The caller's page parameter is serialized as given; this request does not stamp the
        // presenter's type onto it.
        OkGo.post<BaseResp<CommonPagination<CustomerInfoDTO>>>(HttpConstants.BASE_URL + "erpDic/selectCustomerByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(commonPageParam))
            .execute(object : BusCallback<BaseResp<CommonPagination<CustomerInfoDTO>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<CustomerInfoDTO>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // The pick-list-success and pick-list-fail keys are shared with
                    // loadAuthorizedCustomers, so a view cannot tell the two lookups apart by key
                    // alone. The list falls back to empty and the total to 0.
                    ApiResponse("pick-list-success").apply {
                        payload = response.body()?.data?.list ?: ArrayList<Any>()
                        total = response.body()?.data?.total ?: 0
                    }.apply {
                        view?.onSuccess(this)
                    }
                }

                override fun onError(response: Response<BaseResp<CommonPagination<CustomerInfoDTO>>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("pick-list-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * 获取授权客户
     */
    fun loadAuthorizedCustomers(commonPageParam: CommonPageParam) {
        // Same flow as loadCustomers against the authority-filtered endpoint, with
        // CustomerInfoDTO2 entries in the page instead of CustomerInfoDTO.
        OkGo.post<BaseResp<CommonPagination<CustomerInfoDTO2>>>(HttpConstants.BASE_URL + "erp/selectCustomerByAuthorityPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(commonPageParam))
            .execute(object : BusCallback<BaseResp<CommonPagination<CustomerInfoDTO2>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<CustomerInfoDTO2>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    ApiResponse("pick-list-success").apply {
                        payload = response.body()?.data?.list ?: ArrayList<Any>()
                        total = response.body()?.data?.total ?: 0
                    }.apply {
                        view?.onSuccess(this)
                    }
                }

                override fun onError(response: Response<BaseResp<CommonPagination<CustomerInfoDTO2>>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("pick-list-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * 获取客户联系人信息
     */
    fun loadCustomerContacts(customerId: Int?) {
        // This request is sent without the presenter's tag, so tag-based cancellation does not
        // include it.
        OkGo.post<BaseResp<CustomerInfoDTO>>(HttpConstants.BASE_URL + "erp/selectCustomerDetailByCustomerId")
            .upJson(JSONObject().apply {
                put("customerId", customerId)
            })
            .execute(object : BusCallback<BaseResp<CustomerInfoDTO>>() {

                override fun onError(response: Response<BaseResp<CustomerInfoDTO>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("customer-info-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                // Overrides onSuccess rather than onBusinessSuccess, so the super call decides
                // what happens first. The response parameter is nullable and every step is
                // safe-called, giving the customer's contacts list or an empty list as payload.
                override fun onSuccess(response: Response<BaseResp<CustomerInfoDTO>>?) {
                    super.onSuccess(response)
                    ApiResponse("customer-info-success").apply {
                        payload = response?.body()?.data?.customerContacts ?: ArrayList<Any>()
                    }.apply {
                        view?.onSuccess(this)
                    }
                }
            })
    }

    /**
     * 查询排队信息
     */
    fun loadRankStock(param: ProductStockParam?) {
        // param may be null and is serialized as it stands; results use the same
        // list-success/list-fail keys as loadOrderPage, so a view handling both must know which
        // request it made.
        OkGo.post<BaseResp<CommonPagination<StockListDTO>>>(HttpConstants.BASE_URL + "rankMachineInformation/selectRankInfoBySeriesAndTonnagePage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<StockListDTO>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<StockListDTO>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    ApiResponse("list-success").apply {
                        payload = response.body()?.data?.list ?: ArrayList<Any>()
                        total = response.body()?.data?.total ?: 0
                    }.apply {
                        view?.onSuccess(this)
                    }
                }

                override fun onError(response: Response<BaseResp<CommonPagination<StockListDTO>>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("list-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * 查询吨位资料
     */
    fun loadTonnageFiles(param: QuotationParam) {
        // showLoading here is balanced by hideLoading in onFinish, which runs on both success and
        // failure.
        view?.showLoading()
        OkGo.post<BaseResp<List<QuotationFileDTO>>>(HttpConstants.BASE_URL + "erpDieCastingQuotationTonnage/selectList")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<List<QuotationFileDTO>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<QuotationFileDTO>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // The success key uses an underscore (machine_file-success) and the failure
                    // key a hyphen (machine-file-fail), so a view must match each spelling
                    // exactly. A null data list becomes an empty list.
                    ApiResponse("machine_file-success").apply { payload = response.body().data ?: ArrayList<QuotationFileDTO>() }
                        .apply {
                            view?.onSuccess(this)
                        }
                }

                override fun onError(response: Response<BaseResp<List<QuotationFileDTO>>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("machine-file-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * 查询历史价格记录
     */
    fun loadHistoryPrice(param: HistoryPriceParam) {
        // History prices come back as a plain list, not a page, so total is derived from the list
        // itself below.
        OkGo.post<BaseResp<List<HistoryPriceDTO>>>(HttpConstants.BASE_URL + "erp/selectMainMachineCusotmerRecords")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<List<HistoryPriceDTO>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<HistoryPriceDTO>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    ApiResponse("list-success").apply {
                        payload = response.body()?.data ?: ArrayList<HistoryPriceDTO>()
                        // total mirrors the list size: four records give a total of 4, and a
                        // missing body or list gives 0, matching the empty payload.
                        total = response.body()?.data?.size ?: 0
                    }.apply {
                        view?.onSuccess(this)
                    }
                }

                override fun onError(response: Response<BaseResp<List<HistoryPriceDTO>>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("list-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * 修改数量
     */
    fun editSurround(param: SurroundParam?, callback: ValueCallback2<Boolean>?) {
        // Reports only a Boolean to the callback; the view and loading indicator are never
        // touched, so the caller owns any UI feedback.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOrder/addQty")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // Reaching the business-success path is enough for true; the Boolean data in
                    // the reply is not read.
                    callback?.onResult(true)
                }

                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    callback?.onResult(false)
                }
            })
    }

    /**
     * 修改数量
     * 返回Rx响应数据
     */
    fun observeEditSurround(param: SurroundParam) = RxUtils.observeWith(::editSurround, param)

    /**
     * 按条件查询配置项
     */
    fun loadOptionsByCondition(param: QuotationParam, isFromFilterClick: Boolean = false) {
        // The indicator is raised only for filter clicks, but onFinish always calls hideLoading,
        // so other callers have any indicator they raised dismissed too.
        if (isFromFilterClick) {
            view?.showLoading()
        }
        OkGo.post<BaseResp<ConditionDTO>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOption/listByCondition")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<ConditionDTO>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<ConditionDTO>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    ApiResponse("list-by-condition-success").apply {
                        // payload is the ConditionDTO as returned and may be null; no empty
                        // fallback is substituted here.
                        payload = response.body().data
                    }.apply {
                        view?.onSuccess(this)
                    }
                }

                override fun onError(response: Response<BaseResp<ConditionDTO>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("list-by-condition-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     *  获取配置枚举
     *  返回Rx相应数据
     */
    fun observeLoadConfig() = RxUtils.observe(::loadConfig)

    /**
     * 获取配置枚举
     */
    fun loadConfig(callback: ValueCallback2<ApiResponse<*>>?) {
        // The body uses a fixed type string, not the presenter's type, and no tag is set.
        // GetConfigCallback receives only the callback, so the view is not involved.
        OkGo.post<BaseResp<CommonConfigDTO>>(HttpConstants.BASE_URL + "lkCommon/loadByType")
            .upJson(JSONObject().apply {
                put("type", "die_casting_quotation_enum")
            }).execute(GetConfigCallback(callback))
    }

    /**
     * 删除方案
     */
    fun deleteCartItem(id: Int) {
        // Deletes one saved cart item by id; loading is shown here and hidden in onFinish on
        // either outcome.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "erpDieCastingQuotationOrderCart/delete")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("id", id)
            })
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("delete-shopping-cart-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // Success carries no payload, so the view must remember which id it asked to
                    // delete.
                    view?.onSuccess(ApiResponse("delete-shopping-cart-success"))
                }
            })
    }


    /**
     * 加入方案
     */
    fun addToCart(param: AddToCartParam?, callback: ValueCallback2<ApiResponse<*>>?) {
        // The presenter's type is written onto param only when it is non-null; a null param is
        // serialized as null with no type.
        param?.type = type
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "erpDieCastingQuotationOrderCart/insert")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    callback?.onResult(ApiResponse("payment-result-faiL"))
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // The outcome comes from the data flag: a missing body or null data counts as
                    // false, so it reports payment-result-faiL even on a business-success reply.
                    val success = response.body()?.data ?: false
                    callback?.onResult(
                        ApiResponse(if (success) "payment-result-success" else "payment-result-faiL").apply {
                            // total doubles as a success flag: true gives total 1 with key
                            // payment-result-success, false gives total -1 with
                            // payment-result-faiL, and in both cases payload holds the server's
                            // msg text.
                            total = if (success) 1 else -1
                            payload = response.body()?.msg
                        }
                    )
                }
            })
    }

    /**
     * 加入方案
     * 返回Rx响应数据
     */
    fun observeAddToCart(param: AddToCartParam) = RxUtils.observeWith(::addToCart, param)

    /**
     * 创建草稿
     * 返回Rx响应数据
     */
    fun observeCreateDrafts(dto: DraftsDTO?) = RxUtils.observeWith(::createDrafts, dto)


    /**
     *  创建草稿
     */
    fun createDrafts(dto: DraftsDTO?, callback: ValueCallback2<ApiResponse<*>>?) {
        // Both writes are skipped when dto is null. Otherwise dto gets the presenter's type, and
        // optionList is pointed at the same lines collection, so the serialized draft carries the
        // lines under both keys.
        dto?.type = type
        dto?.optionList = dto?.lines
        // The reply is handled by CreateDraftsCallback, which receives the callback and this
        // presenter.
        OkGo.post<BaseResp<DraftsDTO>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationPreOrder/insert")
            .tag(tag)
            .upJson(JsonUtils.toJson(dto))
            .execute(CreateDraftsCallback(callback, this))
    }

    /**
     * 清空加号列表
     * 返回Rx响应数据
     */
    fun observeClearPlus() = RxUtils.observe(::clearPlus)

    /**
     * 清空加号列表
     */
    @JvmOverloads
    fun clearPlus(callback: ValueCallback2<Boolean>? = null) {
        // The body holds only the presenter's type and the request carries no tag; no loading
        // indicator is shown.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationPreOrder/clearPlus")
            .upJson(JsonUtils.toJson(JSONObject().apply {
                put("type", type)
            }))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    callback?.onResult(false)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // True is reported on any business success without reading the returned
                    // Boolean; errors report false.
                    callback?.onResult(true)
                }
            })
    }

    /**
     * 更新草稿
     * 不设置tag，结果不回调
     */
    fun editDraftsSilently(dto: DraftsDTO?) {
        // No tag and an empty BusCallback subclass: the edit is sent and nothing reports back to
        // the view or a caller, whatever the outcome.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationPreOrder/edit")
            .upJson(JsonUtils.toJson(dto))
            .execute(object : BusCallback<BaseResp<Boolean>>() {})
    }

    /**
     * 更新草稿
     * 返回Rx响应数据
     */
    fun observeEditDrafts(dto: DraftsDTO?) = RxUtils.observeWith(::editDrafts, dto)

    /**
     * 更新草稿
     */
    fun editDrafts(dto: DraftsDTO?, callback: ValueCallback2<ApiResponse<*>>?) {
        // Same endpoint as editDraftsSilently, but tagged and reporting back through the callback.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationPreOrder/edit")
            .tag(tag)
            .upJson(JsonUtils.toJson(dto))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    callback?.onResult(ApiResponse("edit-fail"))
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // A null body or data counts as failure: data true gives edit-success with
                    // total 1, and false or null gives edit-fail with total -1.
                    val isSuccess = response.body()?.data ?: false
                    callback?.onResult(
                        ApiResponse(if (isSuccess) "edit-success" else "edit-fail").apply {
                            total = if (isSuccess) 1 else -1
                        }
                    )
                }
            })
    }

    /**
     * 查询草稿单
     * 返回Rx响应数据
     */
    fun observeDrafts() = RxUtils.observe(::loadDrafts)


    /**
     * 查询草稿单
     */
    fun loadDrafts(callback: ValueCallback2<ApiResponse<*>>?) {
        // Drafts are looked up by the presenter's type alone.
        OkGo.post<BaseResp<List<DraftsDTO>>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationPreOrder/load")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("type", type)
            })
            .execute(object : BusCallback<BaseResp<List<DraftsDTO>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<DraftsDTO>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    callback?.onResult(
                        ApiResponse("draft-loaded").apply {
                            // payload is assigned only when data is non-null; otherwise the
                            // draft-loaded response keeps whatever default payload ApiResponse
                            // has.
                            response.body()?.data?.apply {
                                payload = this
                            }
                        }
                    )
                }

                override fun onError(response: Response<BaseResp<List<DraftsDTO>>>) {
                    super.onError(response)
                    // The failure key uses underscores (failed_to_load_draft), unlike the
                    // hyphenated keys used elsewhere.
                    callback?.onResult(ApiResponse("failed_to_load_draft"))
                }
            })
    }

    /**
     * 删除子订单
     */
    fun deleteSubOrder(param: DeleteSubOrderParam) {
        // Loading is shown here and hidden in onFinish on either outcome.
        view?.showLoading()
        OkGo.post<BaseResp<Int>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOrder/mergeDelete")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Int>>() {
                override fun onError(response: Response<BaseResp<Int>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("delete-sub-order-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Int>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // The Int data decides the key: 3 gives delete-sub-order-success with payload
                    // 3, while 0 or a negative number gives delete-sub-order-fail with that number
                    // as payload.
                    val data: Int? = response.body().data
                    val result = (data ?: 0) > 0
                    view?.onSuccess(ApiResponse(if (result) "delete-sub-order-success" else "delete-sub-order-fail").apply {
                        payload = data
                    })
                    // The server message is shown only when data is null; a reply of 0 reports
                    // failure to the view without any message.
                    if (data == null) {
                        AppFacade.showCenteredMessage(null, response.body().msg)
                    }
                }
            })
    }

    /**
     * 追加子订单
     */
    fun appendSubOrder(param: AppendSubOrderParam) {
        // Mirrors deleteSubOrder: loading shown here, hidden in onFinish, and the Int result is
        // interpreted the same way.
        view?.showLoading()
        OkGo.post<BaseResp<Int>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOrder/append")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Int>>() {
                override fun onError(response: Response<BaseResp<Int>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("append-sub-order-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Int>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val data: Int? = response.body().data
                    // Any count above 0 means success; null counts as 0 and also triggers the
                    // centered server message below.
                    val result = (data ?: 0) > 0
                    view?.onSuccess(ApiResponse(if (result) "append-sub-order-success" else "append-sub-order-fail").apply {
                        payload = data
                    })
                    if (data == null) {
                        AppFacade.showCenteredMessage(null, response.body().msg)
                    }
                }
            })
    }

    /**
     * 合并
     */
    fun mergeOrder(param: MergeSplitOrderParam) {
        // Loading is paired with hideLoading in onFinish; the reply's Boolean data drives the
        // result key.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOrder/mergeOder")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("merge-order-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // data is read straight into a non-null Boolean. True reports
                    // merge-order-success; false reports merge-order-fail and also shows the
                    // server msg centered.
                    val result: Boolean = response.body().data
                    view?.onSuccess(ApiResponse(if (result) "merge-order-success" else "merge-order-fail"))
                    if (!result) {
                        AppFacade.showCenteredMessage(null, response.body().msg)
                    }
                }
            })
    }

    /**
     * 拆分
     */
    fun splitOrder(param: MergeSplitOrderParam) {
        // Same shape as mergeOrder against the split endpoint, sharing the MergeSplitOrderParam
        // type.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOrder/breakOrder")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("split-order-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // False reports split-order-fail and shows the server message; true reports
                    // split-order-success with no payload.
                    val result: Boolean = response.body().data
                    view?.onSuccess(ApiResponse(if (result) "split-order-success" else "split-order-fail"))
                    if (!result) {
                        AppFacade.showCenteredMessage(null, response.body().msg)
                    }
                }
            })
    }

    /**
     * 添加机型
     */
    fun addLine(param: AddLineParam) {
        // The returned Boolean is never read: any business-success reply reports add-line-success
        // to the view.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOrder/addLine")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("add-line-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    view?.onSuccess(ApiResponse("add-line-success"))
                }
            })
    }


    /**
     * 删除订单
     */
    fun deleteOrder(id: Int) {
        // Loading is shown here and cleared in onFinish.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOrder/delete")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("id", id)
            })
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("delete-order-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    view?.onSuccess(ApiResponse("delete-order-success").apply {
                        // The deleted id is echoed as payload, so the view can drop that row
                        // without keeping its own record of the request.
                        payload = id
                    })
                }
            })
    }

    /**
     * 编辑订单
     */
    fun editOrder(dto: DraftsDTO?, callback: ValueCallback2<ApiResponse<*>>?) {
        // No loading indicator; the outcome goes only to the callback, using the same total 1/-1
        // and msg-as-payload scheme as addToCart.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOrder/edit")
            .tag(tag)
            .upJson(JsonUtils.toJson(dto))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    callback?.onResult(ApiResponse("edit-order-fail"))
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val success = response.body()?.data ?: false
                    callback?.onResult(
                        ApiResponse(if (success) "edit-order-success" else "edit-order-fail").apply {
                            // Example: data true gives edit-order-success with total 1, and data
                            // false or absent gives edit-order-fail with total -1; payload holds
                            // the server msg either way.
                            total = if (success) 1 else -1
                            payload = response.body()?.msg
                        }
                    )
                }
            })
    }

    /**
     * 编辑订单
     * 返回Rx响应数据
     */
    fun observeEditOrder(param: DraftsDTO) = RxUtils.observeWith(::editOrder, param)


    /**
     * 修改折扣金额或机器数量
     */
    fun editDiscount(param: DiscountParam?, callback: ValueCallback2<Boolean>?) {
        // This action reports to both the view and the callback, and the loading shown here is
        // cleared in onFinish.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOrder/editDiscountAmountOrMachineQty")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    // On failure the view gets edit-discount-fail first, then the callback gets
                    // false.
                    view?.onError(ApiResponse("edit-discount-fail"))
                    callback?.onResult(false)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    view?.onSuccess(ApiResponse("edit-discount-success").apply {
                        // total encodes what was edited. A modifiedMachineIndex of 2 gives total
                        // 0; null or 0 is treated as 0, which is not above 0, so total is 1.
                        total = if ((param?.modifiedMachineIndex ?: 0) > 0) 0 else 1
                    })
                    // The callback gets true only after the view has been notified; the returned
                    // Boolean data is not read.
                    callback?.onResult(true)
                }
            })
    }


    /**
     * 修改折扣金额或机器数量
     * 返回Rx响应数据
     */
    fun observeEditDiscount(param: DiscountParam) = RxUtils.observeWith(::editDiscount, param)

    /**
     * 删除行
     * 返回Rx响应数据
     */
    fun observeRemoveLine(param: LineRemoveParam) = RxUtils.observeWith(::removeLine, param)

    /**
     * 删除行
     */
    fun removeLine(param: LineRemoveParam?, callback: ValueCallback2<Boolean>?) {
        // Loading is shown and then cleared in onFinish, but the outcome goes only to the
        // callback; the view gets no onError or onSuccess from this request.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOrder/removeLine")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    callback?.onResult(false)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    callback?.onResult(true)
                }
            })
    }

    /**
     * 结算方案
     */
    fun settle(param: SettleCartParam?, callback: ValueCallback2<Boolean>?) {
        // No loading indicator and no view notification; only the callback learns the Boolean
        // outcome, true on any business success.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ErpDieCastingQuotationOrder/settlement")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    callback?.onResult(false)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    callback?.onResult(true)
                }
            })
    }

    /**
     * 结算方案
     * 返回Rx响应数据
     */
    fun observeSettle(param: SettleCartParam) = RxUtils.observeWith(::settle, param)

    /**
     * 下载报价单合同PDF
     * type为1时下载订单PDF，否则按模板下载
     */
    @JvmOverloads
    fun downloadContract(id: Int?, type: Int = 0) {
        // The type parameter shadows the presenter's type property, so inside this method type
        // means the argument, which defaults to 0.
        view?.showLoading()
        // Example: downloadContract(5) uses the default 0 and calls downloadOrderPdfByTemplateUrl,
        // while downloadContract(5, 1) calls downloadOrderPdfUrl; any value other than 1 picks the
        // template path.
        OkGo.post<BaseResp<String>>(HttpConstants.BASE_URL + if (type == 1) "ErpDieCastingQuotationOrder/downloadOrderPdfUrl" else "ErpDieCastingQuotationOrder/downloadOrderPdfByTemplateUrl")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("id", id)
            })
            .execute(object : BusCallback<BaseResp<String>>() {
                override fun onError(response: Response<BaseResp<String>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("contract-pdf-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<String>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // payload is the String data from the reply, as returned; no fallback is
                    // applied when it is null.
                    view?.onSuccess(ApiResponse("contract-pdf-success").apply { payload = response.body().data })
                }
            })
    }
}
