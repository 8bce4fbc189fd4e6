/*
 * Sends two paged log queries to the backend and hands each result to the attached view as an
 * ApiResponse. Each method serializes the StaticsParam to a JSON body, posts it with OkGo under
 * the presenter's tag, and runs it through a BusCallback whose overrides translate the outcome.
 * onBusinessSuccess reports "list-success" with the page list and total, onError reports
 * "list-fail", and onFinish hides the loading indicator. Both methods use the same tag strings, so
 * a view that calls both sees identical tags for either result.
 */
package com.lk.produce.login.statistics.presenter

import mvp.ApiResponse
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.login.entity.LoginLogDetailEntity
import com.lk.produce.login.entity.StaticsEntity
import com.lk.produce.login.entity.StaticsParam
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import app.common2.JsonUtils

class StatisticsPresenter : BasePresenter() {
    fun loadLoginLogs(param: StaticsParam) {
        val request = OkGo.post<BaseResp<CommonPagination<LoginLogDetailEntity>>>(HttpConstants.BASE_URL + "log/selectLoginLogByUserId").tag(tag)
            .upJson(JsonUtils.toJson(param))
        request.execute(object : BusCallback<BaseResp<CommonPagination<LoginLogDetailEntity>>>() {
            override fun onError(response: Response<BaseResp<CommonPagination<LoginLogDetailEntity>>>?) {
                super.onError(response)
                val apiResponse = ApiResponse("list-fail")
                view.onError(apiResponse)
            }

            // OkGo calls onFinish after the success or the error path, so the loading indicator is
            // hidden however the request ends.
            override fun onFinish() {
                super.onFinish()
                view?.hideLoading()
            }

            override fun onBusinessSuccess(
                response: Response<BaseResp<CommonPagination<LoginLogDetailEntity>>>,
                isCache: Boolean
            ) {
                super.onBusinessSuccess(response, isCache)
                // A response without data, or without a list, yields an empty list, so the view
                // receives a non-null payload; for example a body whose data is null gives payload
                // [] and total 0.
                val list =
                    response.body().data?.list ?: arrayListOf<LoginLogDetailEntity>()
                val apiResponse = ApiResponse("list-success")
                apiResponse.payload = list
                apiResponse.total = response.body().data?.total ?: 0
                view.onSuccess(apiResponse)
            }
        })
    }


    fun loadLoginStatistics(param: StaticsParam) {
        val request = OkGo.post<BaseResp<CommonPagination<StaticsEntity>>>(HttpConstants.BASE_URL + "log/statisticsUserLoginLog").tag(tag)
            .upJson(JsonUtils.toJson(param))
        request.execute(object : BusCallback<BaseResp<CommonPagination<StaticsEntity>>>() {
            override fun onError(response: Response<BaseResp<CommonPagination<StaticsEntity>>>?) {
                super.onError(response)
                val apiResponse = ApiResponse("list-fail")
                view.onError(apiResponse)
            }

            override fun onFinish() {
                super.onFinish()
                view?.hideLoading()
            }

            override fun onBusinessSuccess(
                response: Response<BaseResp<CommonPagination<StaticsEntity>>>,
                isCache: Boolean
            ) {
                super.onBusinessSuccess(response, isCache)
                // Same fallback as the login log list: missing data gives an empty list here and a
                // total of 0 below.
                val list =
                    response.body().data?.list ?: arrayListOf<StaticsEntity>()
                val apiResponse = ApiResponse("list-success")
                apiResponse.payload = list
                apiResponse.total = response.body().data?.total ?: 0
                view.onSuccess(apiResponse)
            }
        })
    }
}
