package com.lk.produce.function.searchnew.presenter

import ba.b_2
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
import ha.f_2
import k2.ApiResponse
import la.d_2
import app.common2.AppFacade
import app.common2.JsonUtils
import app.common2.ThreadUtils
import z9.a_2

class DataSearchPresenter():BasePresenter() {

    fun submitEdit(param: DataEditParam){
        // Only this call shows loading itself. hideLoading sits in onFinish rather than in the
        // success branch.
        view?.showLoading()
        a_2.m<BaseResp<Boolean>>(HttpConstants.BASE_URL + "lkCorporateArchiveCenter/edit")
            .B(tag)
            .E(JsonUtils.toJson(param))
            .i(object : BusCallback<BaseResp<Boolean>>() {
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
                override fun onBusinessSuccess(
                    response: d_2<BaseResp<Boolean>>,
                    businessSuccess: Boolean
                ) {
                    super.onBusinessSuccess(response, businessSuccess)
                    // The event string and the toast both follow the returned flag: on false the
                    // server's msg is shown instead of a fixed text, and data still carries the
                    // flag.
                    ApiResponse(if(response.a().data)"edit-success" else "edit-fail").apply {
                        this.data = response.a().data
                        AppFacade.showMessage(null, if(response.a().data)"编辑成功" else response.a().msg)
                        view?.onSuccess(this)
                    }
                }
            })
    }

    fun loadCachedItems() {
        ThreadUtils.runInBackground {
            val datas = mutableListOf<DataSearchDTO.ListItem>()
            // Both sources are scanned, p() first, then q(). Only ListItem entries with isCache
            // set are kept. An item present in both is added twice.
            f_2.r().p().forEach {
                val item = it.n
                if(item is DataSearchDTO.ListItem){
                    if(item.isCache){
                        datas.add(item)
                    }
                }
            }
            f_2.r().q().forEach {
                val item = it.n
                if(item is DataSearchDTO.ListItem){
                    if(item.isCache){
                        datas.add(item)
                    }
                }
            }
            // The result is posted through ThreadUtils instead of calling the view from inside the
            // background block. The delay of 0 only queues it.
            ThreadUtils.postDelayed({
                view?.onSuccess(datas)
            },0)
        }
    }


    fun flushQrCode(params:FlushPptParams?) {
        a_2.m<BaseResp<Boolean>>(HttpConstants.BASE_URL + "qr/flushQrCode")
            .B(tag)
            .E(JsonUtils.toJson(params))
            .i(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(response: d_2<BaseResp<Boolean>>, businessSuccess: Boolean) {
                    super.onBusinessSuccess(response, businessSuccess)
                    // This request has no onFinish or onError handlers, so it neither hides
                    // loading nor reports failure to the view.
                    if(view!=null){
                        view?.onSuccess(ApiResponse("flush-code-finish"))
                    }
                }
            })
    }

    fun queryQrCodes(params:PptParams) {
        a_2.m<BaseResp<PptEntity>>(HttpConstants.BASE_URL + "qr/queryQrCodes")
            .B(tag)
            .E(JsonUtils.toJson(params))
            .i(object : BusCallback<BaseResp<PptEntity>>() {
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
                override fun onBusinessSuccess(response: d_2<BaseResp<PptEntity>>, businessSuccess: Boolean) {
                    super.onBusinessSuccess(response, businessSuccess)
                    ApiResponse("ppt-success").apply {
                        this.data = response.a().data
                        view?.onSuccess(this)
                    }
                }
            })
    }



    fun loadCategories() {
        val params = CommonPageParam()
        params.apply {
            pageNum = 1
            // One page of 1000 is requested. Categories past that count are never loaded.
            pageSize = 1000
        }
        a_2.m<BaseResp<CommonPagination<CategoryDTO>>>(HttpConstants.BASE_URL + "fileRoleDictionary/page")
            .B(tag)
            .E(JsonUtils.toJson(params))
            .i(object : BusCallback<BaseResp<CommonPagination<CategoryDTO>>>() {
                override fun onError(response: d_2<BaseResp<CommonPagination<CategoryDTO>>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("pick-list-fail"))
                }
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
                override fun onBusinessSuccess(
                    response: d_2<BaseResp<CommonPagination<CategoryDTO>>>,
                    businessSuccess: Boolean
                ) {
                    super.onBusinessSuccess(response, businessSuccess)
                    // loadLabels sends the same "pick-list-success" and "pick-list-fail" events. A
                    // view using both calls cannot tell them apart by event alone.
                    ApiResponse("pick-list-success").apply {
                        // A null list becomes an empty list, so the view always receives a list
                        // under "pick-list-success".
                        val data = response.a().data?.list ?: mutableListOf()
                        this.data = data
                        view?.onSuccess(this)
                    }
                }
            })
    }

    fun searchData(param: DataSearchParam){
        a_2.m<BaseResp<DataSearchDTO>>(HttpConstants.BASE_URL + "lkCorporateArchiveCenter/selectFromEsByPage")
            .B(tag)
            .c(b_2.NO_CACHE)
            .E(JsonUtils.toJson(param))
            .i(object : BusCallback<BaseResp<DataSearchDTO>>() {
                override fun onError(response: d_2<BaseResp<DataSearchDTO>>?) {
                    super.onError(response)
                    view?.onError(ApiResponse("list-fail"))
                }
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
                override fun onBusinessSuccess(
                    response: d_2<BaseResp<DataSearchDTO>>,
                    businessSuccess: Boolean
                ) {
                    super.onBusinessSuccess(response, businessSuccess)
                    ApiResponse("list-success").apply {
                        // A missing pageInfo gives an empty list and a total of 0, so a paging
                        // view sees no further pages.
                        this.data = response.a()?.data?.pageInfo?.list ?: mutableListOf()
                        this.total = response.a()?.data?.pageInfo?.total ?: 0
                        view?.onSuccess(this)
                    }
                }
            })
    }

    fun loadLabels(){
        val params = CommonPageParam()
        params.apply {
            pageNum = 1
            // One page of 3000 is requested. Labels past that count are never loaded.
            pageSize = 3000
        }
        a_2.m<BaseResp<CommonPagination<LabelDTO>>>(HttpConstants.BASE_URL + "lkCorporateArchiveCenterLabels/page")
            .B(tag)
            .E(JsonUtils.toJson(params))
            .i(object : BusCallback<BaseResp<CommonPagination<LabelDTO>>>() {
                override fun onError(response: d_2<BaseResp<CommonPagination<LabelDTO>>>) {
                    super.onError(response)
                    view?.onError(ApiResponse("pick-list-fail"))
                }
                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
                override fun onBusinessSuccess(
                    response: d_2<BaseResp<CommonPagination<LabelDTO>>>,
                    businessSuccess: Boolean
                ) {
                    super.onBusinessSuccess(response, businessSuccess)
                    ApiResponse("pick-list-success").apply {
                        this.data = response.a().data?.list ?: mutableListOf()
                        this.total = response.a().data?.total ?: 0
                        view?.onSuccess(this)
                    }
                }
            })
    }



}
