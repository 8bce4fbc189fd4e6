/*
 * Requests the attendance counts for one day and hands the outcome to the attached view.
 * fetchClockCount posts the ClockParams as JSON, and the callback calls view.onSuccess with the
 * response's data or view.onError with null.
 */
package com.lk.produce.function.clock

import com.example.mvpcore.BasePresenter
import app.common2.JsonUtils
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lzy.okgo.OkGo
import com.lk.produce.core.http.HttpConstants
import com.lzy.okgo.model.Response
import com.lk.produce.function.clock.entity.ClockEntity
import com.lk.produce.function.clock.entity.ClockParams

class ClockPresenter(): BasePresenter() {
    
    fun fetchClockCount(clockParams: ClockParams) {
        OkGo.post<BaseResp<ClockEntity?>>(HttpConstants.BASE_URL +"check/selectUserCheckCount")
            .tag(tag)
            .upJson(JsonUtils.toJson( clockParams))
            .execute(object : BusCallback<BaseResp<ClockEntity?>>() {
                override fun onError(response: Response<BaseResp<ClockEntity?>>) {
                    super.onError(response)
                    // The view receives no error details, and a view that is null at this point
                    // receives nothing.
                    view?.onError(null)
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<ClockEntity?>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // data may be null, so the view has to handle an empty result; the super call
                    // always runs before the view is notified.
                    view?.onSuccess(response.body().data)
                }
            })
    }
}
