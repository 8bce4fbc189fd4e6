/*
 * Sends requests to delete and add districts as JSON bodies to the scheduling endpoints, and
 * reports each outcome to the attached view as an ApiResponse keyed by a string such as
 * add-filter-success. Both methods show the loading indicator first and tag the request with the
 * presenter's tag. Delete hides the indicator in onFinish. Add hides it itself, in onError or
 * after a follow-up filter reload through GoPresenter, so the indicator stays up across both
 * requests.
 */
package com.lk.produce.function.go.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.go.entity.AddDistrictsParams
import com.lk.produce.function.go.entity.DeleteDistrictsParams
import com.lk.produce.function.go.entity.GoParams
import app.common2.JsonUtils
import mvp.ApiResponse
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class AddDistrictPresenter : BasePresenter() {
    /**
     * Used only by addDistricts, to fetch the refreshed filter list after a district is added.
     */
    private val goPresenter = GoPresenter()

    fun getLK_deleteDistricts(params: DeleteDistrictsParams) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "scheduling/deleteDistricts")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    val errResp = ApiResponse("delete-filter-fail")
                    view?.onError(errResp)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val resp = ApiResponse("delete-filter-success")
                    // The view gets back the ids it asked to delete, taken from the request params
                    // rather than the response's Boolean body.
                    resp.data = params.ids
                    view?.onSuccess(resp)
                }
            })
    }

    fun addDistricts(params: AddDistrictsParams) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "scheduling/addDistricts")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                // There is no onFinish override here, so each outcome path must call hideLoading
                // itself.
                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                    val errResp = ApiResponse("add-filter-fail")
                    view?.onError(errResp)
                    view?.hideLoading()
                }

                // On success the request chains into a second request, and loading is hidden only
                // when that reload's lambda runs.
                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    // Reload the filter list before reporting success
                    goPresenter.getGoFilter(GoParams(params.factoryType)) {
                        // The data handed to the view is the reloaded filter result, not the add
                        // response.
                        val resp = ApiResponse("add-filter-success")
                        resp.data = it
                        view?.onSuccess(resp)
                        view?.hideLoading()
                    }
                }
            })
    }
}
