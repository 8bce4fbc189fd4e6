/*
 * Requests one month's salary. loadSalary posts the SalaryParams as JSON and, on success, wraps
 * the reply's data, which may be null, in an ApiResponse for the view's onSuccess; any failure
 * becomes onError(null). Both calls go through view?., so nothing is delivered when no view is
 * attached.
 */
package com.lk.produce.function.salary

import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.salary.entity.SalaryEntity
import com.lk.produce.function.salary.entity.SalaryParams
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import app.common2.JsonUtils

class SalaryPresenter : BasePresenter() {
    fun loadSalary(params: SalaryParams?) {
        OkGo.post<BaseResp<SalaryEntity>>(HttpConstants.BASE_URL + "salary/selectNewSalaryByUsername")
            .tag(getTag())
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<SalaryEntity>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<SalaryEntity>?>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val result = ApiResponse<Any>("salary-success")
                    result.data = response.body()?.data
                    this@SalaryPresenter.view?.onSuccess(result)
                }

                override fun onError(response: Response<BaseResp<SalaryEntity>?>) {
                    super.onError(response)
                    this@SalaryPresenter.view?.onError(null)
                }

                // Unlike the rules request, no loading indicator is hidden here; onFinish only
                // defers to the base callback.
                override fun onFinish() {
                    super.onFinish()
                }
            })
    }
}
