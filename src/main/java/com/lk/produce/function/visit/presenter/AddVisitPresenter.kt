/*
 * Sends visit-record add, update and delete requests as JSON POSTs and reports the result to the
 * attached view. Each call shows loading first, and the callback's onFinish hides it again. A
 * response counts as success only when its data flag is exactly true. Otherwise the server's msg
 * goes to the view's onError. Success is reported as a short action string, so one view can tell
 * which operation finished.
 */
package com.lk.produce.function.visit.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.visit.entity.AddVisitParam
import app.common2.JsonUtils
import mvp.MvpView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class AddVisitPresenter : BasePresenter() {

    /**
     * isEdit picks both the endpoint and the success label. True posts to the update path and
     * reports "update"; false posts to the add path and reports "add".
     */
    fun submitVisit(isEdit: Boolean, param: AddVisitParam) {
        view?.showLoading()
        // The request is tagged with the presenter's tag, so OkGo can find it by that tag later.
        val request = OkGo.post<BaseResp<Boolean>>(
            if (isEdit) {
                HttpConstants.BASE_URL + "visit/updateLkCompanVisitRecords"
            } else {
                HttpConstants.BASE_URL + "visit/addLkCompanVisitRecords"
            }
        ).tag(this.getTag())
        // The whole param object is serialized to JSON and sent as the request body.
        request.upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    // Comparing with true treats false and a missing (null) data the same way. For
                    // example, data = null still routes the server msg to onError.
                    if (response.body().data == true) {
                        view?.onSuccess(if (isEdit) "update" else "add")
                    } else {
                        view?.onError(response.body().msg)
                    }
                }

                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                }

                // onFinish follows both success and error, so hideLoading here pairs with the
                // showLoading at the start of the method.
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * Posts the same AddVisitParam shape to the delete path and reports "delete" on success.
     */
    fun deleteVisit(param: AddVisitParam) {
        view?.showLoading()
        val request = OkGo.post<BaseResp<Boolean>>(
            HttpConstants.BASE_URL + "visit/deleteLkCompanVisitRecords"
        ).tag(this.getTag())
        request.upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    if (response.body().data == true) {
                        view?.onSuccess("delete")
                    } else {
                        view?.onError(response.body().msg)
                    }
                }

                override fun onError(response: Response<BaseResp<Boolean>>) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }
}
