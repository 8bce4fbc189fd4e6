/*
 * Sends two POST requests through OkGo. One fetches the list of machines for a machine type. The
 * other fetches case items for a ProductStockParam. Each result goes to the optional
 * ValueCallback2 when one is given; when none is given, it goes to the presenter's view as an
 * ApiResponse whose key string names the request and the outcome. For the category request, the
 * callback gets TabItems with display labels while the view gets the raw FilterDTO list.
 * requestCategoryFlow adapts the callback form through toObservable.
 */
package com.lk.produce.function.video_case.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.arrangement.entity.TabItem
import com.lk.produce.function.quotation.entity.FilterDTO
import com.lk.produce.function.quotation.entity.ProductStockParam
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import org.json.JSONObject
import p8.CaseItem
import app.common2.JsonUtils
import app.common2.ValueCallback2
import app.common2.toObservable
import app.net.RefreshType
import com.lzy.okgo.OkGo

class CasePresenter : BasePresenter() {

    /**
     * Passes the function reference and machineType to toObservable, which drives requestCategory.
     */
    fun requestCategoryFlow(machineType: Int?) = toObservable(::requestCategory, machineType)

    fun requestCategory(
        machineType: Int?,
        valueCallback: ValueCallback2<MutableList<TabItem<Int>>>? = null
    ) {
        // Requests carry the presenter's tag, so OkGo can cancel them as a group by that tag.
        OkGo.post<MutableList<FilterDTO>?>(HttpConstants.BASE_URL + "erpDieCastingQuotationMachine/selectErpDieCastingQuotationMachine")
            .tag(tag)
            .upJson(JSONObject().apply {
                put("level", 1)
                // With a null machineType, org.json's put removes the key, so the body then
                // carries only level.
                put("machineType", machineType)
            })
            .execute(object : BusCallback<MutableList<FilterDTO>?>() {
                override fun onError(error: Response<*>) {
                    super.onError(error)
                    ApiResponse<MutableList<FilterDTO>?>("category-list-fail")
                        .let {
                            if (valueCallback != null) {
                                // A callback caller gets an empty tab list on failure, the same as
                                // an empty result.
                                valueCallback(mutableListOf())
                            } else {
                                view?.onSuccess(it)
                            }
                        }
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<MutableList<FilterDTO>?>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    ApiResponse<MutableList<FilterDTO>?>("category-list-success")
                        .apply {
                            // A null data field becomes an empty list, which keeps the !! below
                            // from throwing.
                            data = response.body().data ?: mutableListOf()
                        }.let { categoryResponse ->
                            if (valueCallback != null) {
                                // Each machine becomes a tab labelled by name plus a suffix. A
                                // machineType of 1 gives 热室机 and any other value, including null,
                                // gives 冷室机; for example name "A" with type 2 becomes "A(冷室机)".
                                valueCallback(categoryResponse.data!!.map {
                                    TabItem(
                                        if (it.machineType == 1) "${it.machineName}(热室机)" else "${it.machineName}(冷室机)",
                                        it
                                    )
                                }.toMutableList())
                            } else {
                                // The view receives the unmapped FilterDTO list under the success
                                // key.
                                view?.onSuccess(categoryResponse)
                            }
                        }
                }
            })
    }

    fun requestInfo(
        refreshType: RefreshType,
        param: ProductStockParam?,
        valueCallback: ValueCallback2<ApiResponse<MutableList<CaseItem>?>>? = null
    ) {
        OkGo.post<MutableList<CaseItem>?>(HttpConstants.BASE_URL + "erpDieCastingQuotationTonnage/selectList")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<MutableList<CaseItem>?>() {
                // OkGo runs onFinish after either success or error, so the loading indicator is
                // hidden on both paths.
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onError(error: Response<*>) {
                    super.onError(error)
                    // The failure response carries only its key and no data.
                    ApiResponse<MutableList<CaseItem>?>("case-video-fail")
                        .let {
                            if (valueCallback == null) {
                                // Without a callback, the failure goes to view.onError rather than
                                // onSuccess.
                                view?.onError(it)
                            } else {
                                valueCallback(it)
                            }
                        }
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<MutableList<CaseItem>?>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    ApiResponse<MutableList<CaseItem>?>("case-video-success")
                        .apply {
                            // A missing body or a null data field both become an empty list, so
                            // receivers never see null data on success.
                            data = response.body()?.data ?: mutableListOf()
                        }.let {
                            if (valueCallback == null) {
                                view?.onSuccess(it)
                            } else {
                                valueCallback(it)
                            }
                        }
                }
            })
    }

}
