/*
 * Sends archive-search requests to the server and hands each result to the attached view as an
 * ApiResponse. Each ApiResponse carries an event string that tells the view what finished. Every
 * request is tagged with the presenter's tag and posts its parameter object as JSON. Only
 * submitEdit shows the loading indicator itself. Five of the six network calls hide the indicator
 * in onFinish, and flushQrCode does not. loadCachedItems reads local download records on a
 * background thread instead of calling the network. Every view call goes through the nullable
 * view, so results are dropped when no view is attached.
 */
package com.lk.produce.function.searchnew.presenter

import com.lzy.okgo.cache.CacheMode
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.datasearch.entity.FlushPptParams
import com.lk.produce.function.datasearch.entity.PptEntity
import com.lk.produce.function.datasearch.entity.PptParams
import com.lk.produce.function.searchnew.entity.CategoryDTO
import com.lk.produce.function.searchnew.entity.DataEditParam
import com.lk.produce.function.searchnew.entity.DataSearchDTO
import com.lk.produce.function.searchnew.entity.DataSearchParam
import com.lk.produce.function.searchnew.entity.LabelDTO
import com.lzy.okgo.db.DownloadManager
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import app.common2.AppFacade
import app.common2.JsonUtils
import app.common2.ThreadUtils
import com.lzy.okgo.OkGo

class DataSearchPresenter():BasePresenter() {

    /**
     * Loading is shown here and hidden in onFinish, so the indicator clears whether the edit
     * succeeds or fails.
     */
    fun submitEdit(param: DataEditParam){
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "lkCorporateArchiveCenter/edit")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // The Boolean in data picks the outcome. True gives event "edit-success" and
                    // the fixed success text. False gives "edit-fail" and the server's msg. Both
                    // cases reach the view through onSuccess, so the view must check the event to
                    // tell them apart.
                    ApiResponse(if(response.body().data)"edit-success" else "edit-fail").apply {
                        this.data = response.body().data
                        AppFacade.showMessage(null, if(response.body().data)"编辑成功" else response.body().msg)
                        view?.onSuccess(this)
                    }
                }
            })
    }

    /**
     * Builds the list of locally cached items from the download records rather than from the
     * server. Both finished and in-progress downloads are included.
     */
    fun loadCachedItems() {
        ThreadUtils.runInBackground {
            val datas = mutableListOf<DataSearchDTO.ListItem>()
            // Both sources are scanned, getFinished() first, then getDownloading(). Only ListItem
            // entries with isCache set are kept. An item present in both is added twice.
            DownloadManager.getInstance().getFinished().forEach {
                // extra1 is the object stored with a download record. Anything that is not a
                // ListItem is skipped by the is-check, and so is null.
                val item = it.extra1
                if(item is DataSearchDTO.ListItem){
                    if(item.isCache){
                        datas.add(item)
                    }
                }
            }
            DownloadManager.getInstance().getDownloading().forEach {
                val item = it.extra1
                if(item is DataSearchDTO.ListItem){
                    if(item.isCache){
                        datas.add(item)
                    }
                }
            }
            // The result is posted with zero delay instead of calling the view directly from the
            // background block.
            ThreadUtils.postDelayed({
                view?.onSuccess(datas)
            },0)
        }
    }


    /**
     * This call shows and hides no loading indicator and overrides no error handler. The view
     * hears about it only on business success, through the "flush-code-finish" event, which
     * carries no data.
     */
    fun flushQrCode(params:FlushPptParams?) {
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "qr/flushQrCode")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    if(view!=null){
                        view?.onSuccess(ApiResponse("flush-code-finish"))
                    }
                }
            })
    }

    /**
     * The returned PptEntity is passed on unchanged under "ppt-success", even when it is null.
     */
    fun queryQrCodes(params:PptParams) {
        OkGo.post<BaseResp<PptEntity>>(HttpConstants.BASE_URL + "qr/queryQrCodes")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<PptEntity>>() {
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
                override fun onBusinessSuccess(response: Response<BaseResp<PptEntity>>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    ApiResponse("ppt-success").apply {
                        this.data = response.body().data
                        view?.onSuccess(this)
                    }
                }
            })
    }



    /**
     * Asks for page 1 with a size of 1000 to get the whole dictionary in one request. No further
     * pages are ever requested, and no total is reported.
     */
    fun loadCategories() {
        val params = CommonPageParam()
        params.apply {
            pageNum = 1
            pageSize = 1000
        }
        OkGo.post<BaseResp<CommonPagination<CategoryDTO>>>(HttpConstants.BASE_URL + "fileRoleDictionary/page")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<CommonPagination<CategoryDTO>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<CategoryDTO>>>) {
                    super.onError(response)
                    // These events, "pick-list-fail" and "pick-list-success", are shared with
                    // loadLabels. A view that calls both cannot tell which one finished from the
                    // event alone.
                    view?.onError(ApiResponse("pick-list-fail"))
                }
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<CategoryDTO>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    ApiResponse("pick-list-success").apply {
                        // A null data or a null list becomes an empty list, so the view always
                        // receives a list.
                        val data = response.body().data?.list ?: mutableListOf()
                        this.data = data
                        view?.onSuccess(this)
                    }
                }
            })
    }

    /**
     * Runs a paged archive search. CacheMode.NO_CACHE makes the results always come from the
     * network.
     */
    fun searchData(param: DataSearchParam){
        OkGo.post<BaseResp<DataSearchDTO>>(HttpConstants.BASE_URL + "lkCorporateArchiveCenter/selectFromEsByPage")
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<DataSearchDTO>>() {
                override fun onError(response: Response<BaseResp<DataSearchDTO>>?) {
                    super.onError(response)
                    // Errors reach the view as "list-fail", while success is reported as
                    // "list-success".
                    view?.onError(ApiResponse("list-fail"))
                }
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
                override fun onBusinessSuccess(
                    response: Response<BaseResp<DataSearchDTO>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    ApiResponse("list-success").apply {
                        // Any null link in body, data, pageInfo or list gives an empty list. In
                        // the same way, any null link gives a total of 0.
                        this.data = response.body()?.data?.pageInfo?.list ?: mutableListOf<Any>()
                        this.total = response.body()?.data?.pageInfo?.total ?: 0
                        view?.onSuccess(this)
                    }
                }
            })
    }

    /**
     * Page 1 with a size of 3000 loads all labels in one request.
     */
    fun loadLabels(){
        val params = CommonPageParam()
        params.apply {
            pageNum = 1
            pageSize = 3000
        }
        OkGo.post<BaseResp<CommonPagination<LabelDTO>>>(HttpConstants.BASE_URL + "lkCorporateArchiveCenterLabels/page")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<CommonPagination<LabelDTO>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<LabelDTO>>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("pick-list-fail"))
                }
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<LabelDTO>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    ApiResponse("pick-list-success").apply {
                        this.data = response.body().data?.list ?: mutableListOf<Any>()
                        // Unlike loadCategories, this call also reports the server's total
                        // alongside the list.
                        this.total = response.body().data?.total ?: 0
                        view?.onSuccess(this)
                    }
                }
            })
    }



}
