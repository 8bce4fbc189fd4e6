/*
 * Fetches one page of rules for the view. loadRules posts the RuleParam as JSON, and the callback
 * turns the paged reply into an ApiResponse carrying the list and total before calling the view's
 * onSuccess. Failures reach the view as onError(null), and the loading indicator is hidden once
 * the request finishes either way.
 */
package com.lk.produce.function.rule.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.rule.entity.RuleEntity
import com.lk.produce.function.rule.entity.RuleParam
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import app.common2.JsonUtils

class RulesPresenter : BasePresenter() {
    fun loadRules(param: RuleParam) {
        OkGo.post<BaseResp<CommonPagination<RuleEntity>>>(HttpConstants.BASE_URL + "lkSysManger/selectLkSysMangerByPage")
            .tag(getTag())
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<RuleEntity>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<RuleEntity>>?>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // convert rules to ApiResponse
                    val result = response.body()?.data?.list ?: arrayListOf<RuleEntity>()

                    val apiResponse = ApiResponse<List<RuleEntity>>("rule-list-success")
                    apiResponse.data = result
                    apiResponse.total = response.body()?.data?.total ?: 0
                    view.onSuccess(apiResponse)
                }

                override fun onError(response: Response<BaseResp<CommonPagination<RuleEntity>>?>) {
                    super.onError(response)
                    view.onError(null)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }
}
