/*
 * Sends a canteen apply approval as a JSON POST and reports the outcome to the attached view as an
 * ApiResponse keyed by a fixed string. The view is put into its loading state first, then the
 * callback signals either "eat-audit-fail" or "eat-audit-success" and hides the loading state in
 * onFinish.
 */
package com.lk.produce.function.logistics.presenter

import app.common2.JsonUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.logistics.entity.AuditParam
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import com.lzy.okgo.OkGo

class EatSubmitPresenter: BasePresenter() {
    fun submitEatAudit(audit: AuditParam) {
        view.showLoading()
        // The request carries the presenter's tag, so OkGo can cancel it together with any other
        // request under that tag.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ssLogisticsManager/addSsLogisticsManagerStaffCanteenApplyApprove")
            .tag(tag)
            .upJson(JsonUtils.toJson(audit))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onError(response: Response<BaseResp<Boolean>>?) {
                    super.onError(response)
                    view.onError(ApiResponse("eat-audit-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    view.onSuccess(ApiResponse("eat-audit-success"))
                }
            })
    }
}
