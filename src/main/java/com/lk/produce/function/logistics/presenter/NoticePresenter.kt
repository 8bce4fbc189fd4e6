/*
 * Sends the logistics announcement requests (add, delete, edit, detail and page) as JSON POSTs
 * through OkGo and turns each reply into an ApiResponse for the presenter's view. Each method
 * follows one pattern: post to an address built from HttpConstants.BASE_URL, then let a
 * BusCallback report onError or onSuccess with a fixed key string and hide loading in onFinish.
 * Add, delete, edit and detail also show loading before sending. The view gets every result
 * through the same two methods, so the key strings are what tell the operations apart.
 */
package com.lk.produce.function.logistics.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.logistics.entity.NoticeEntity
import com.lk.produce.function.logistics.entity.NoticeParam
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import org.json.JSONObject
import app.common2.JsonUtils
import com.lzy.okgo.OkGo

/**
 * Holds no state of its own; each call starts an independent request tagged with the presenter's
 * tag.
 */
class NoticePresenter : BasePresenter() {

    /**
     * 新增公告
     * @param param 公告对象
     */
    fun addNotice(param: NoticeEntity){
        view.showLoading()
        // JsonUtils serializes the entity whole, so the server receives exactly the fields
        // NoticeEntity carries; tag groups the request under the presenter's tag, by which OkGo
        // can cancel it.
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ssLogisticsManager/addAnnouncement")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>(){
                override fun onError(response: Response<BaseResp<Boolean>>?) {
                    super.onError(response)
                    // Failure reports only a key, with nothing from the response, so the view must
                    // check the key to know that it was the add that failed.
                    view.onError(ApiResponse("add-notice-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    // In OkGo's callback order this runs after the success or error hook, so
                    // loading is cleared whichever way the request ended.
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    // The Boolean in data is not read; reaching this hook alone is treated as
                    // success.
                    view.onSuccess(ApiResponse("add-notice-success"))
                }
            })
    }

    /**
     * 删除公告
     * @param id 公告主键
     */
    fun deleteNotice(id: Int?){
        view?.showLoading()
        val body = JSONObject()
        // org.json drops a key that is put with a null value, so id 5 sends {"id":5} while a null
        // id sends an empty object {}.
        body.put("id", id)
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ssLogisticsManager/deleteAnnouncement")
            .tag(tag)
            .upJson(body)
            .execute(object : BusCallback<BaseResp<Boolean>>(){
                override fun onError(response: Response<BaseResp<Boolean>>?) {
                    super.onError(response)
                    view.onError(ApiResponse("delete-notice-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    view.onSuccess(ApiResponse("delete-notice-success"))
                }
            })
    }

    /**
     * 编辑公告
     * @param params 公告对象
     */
    fun updateNotice(params: NoticeEntity){
        view.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "ssLogisticsManager/updateAnnouncement")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<Boolean>>(){
                override fun onError(response: Response<BaseResp<Boolean>>?) {
                    super.onError(response)
                    view.onError(ApiResponse("update-notice-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    view.onSuccess(ApiResponse("update-notice-success"))
                }
            })
    }

    /**
     * 获取公告详情
     * @param id 公告主键
     */
    fun loadNoticeDetail(id: Int?) {
        view.showLoading()
        val body = JSONObject()
        body.put("id", id)
        OkGo.post<BaseResp<NoticeEntity>>(HttpConstants.BASE_URL + "ssLogisticsManager/selectAnnouncementDetailById")
            .tag(tag)
            .upJson(body)
            .execute(object : BusCallback<BaseResp<NoticeEntity>>(){
                override fun onError(response: Response<BaseResp<NoticeEntity>>?) {
                    super.onError(response)
                    view.onError(ApiResponse("detail-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<NoticeEntity>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    // data can be null even on business success; that case gets the same
                    // detail-fail key as a transport error, so the view cannot tell the two apart.
                    val notice = response.body().data
                    if (notice == null) {
                        view.onError(ApiResponse("detail-fail"))
                        return
                    }
                    val result = ApiResponse("detail-success")
                    // The entity travels in data, so the view has to cast it back to NoticeEntity.
                    result.data = notice
                    view.onSuccess(result)
                }
            })
    }

    /**
     * 获取公告列表
     * @param param 请求参数对象
     */
    fun loadNoticePage(param: NoticeParam){
        OkGo.post<BaseResp<CommonPagination<NoticeEntity>>>(HttpConstants.BASE_URL + "ssLogisticsManager/selectAnnouncementByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<NoticeEntity>>>(){
                override fun onError(response: Response<BaseResp<CommonPagination<NoticeEntity>>>?) {
                    super.onError(response)
                    view.onError(ApiResponse("list-fail"))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<NoticeEntity>>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    // A missing data or list becomes an empty list and a missing total becomes 0,
                    // so a null page reaches the view as list-success with data [] and total 0
                    // rather than as an error.
                    val list = response.body().data?.list ?: ArrayList()
                    val result = ApiResponse("list-success")
                    result.data = list
                    result.total = response.body().data?.total ?: 0
                    view.onSuccess(result)
                }
            })
    }

}
