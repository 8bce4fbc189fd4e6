/*
 * Builds a picker's category list from the server's FilterDTO items and delivers it to a callback,
 * or else to the view. Without param.sortData, the list passes through unchanged. With it, the
 * items are sorted and flattened into group headers, and each header is followed by its children
 * only if its group holds the chosen category. Errors report "pick-list-fail".
 */
package com.lk.produce.function.quotation.presenter

import mvp.ApiResponse
import app.common2.ValueCallback2
import com.lzy.okgo.model.Response
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.quotation.entity.FilterDTO
import com.lk.produce.function.quotation.entity.FilterParam

class RequestGroupCallback(
    private val param: FilterParam?,
    private val function: ValueCallback2<ApiResponse<*>>?,
    private val presenter: QuotationPresenter
) : BusCallback<BaseResp<List<FilterDTO>>>() {

    override fun onError(response: Response<BaseResp<List<FilterDTO>>>?) {
        super.onError(response)
        val apiResponse = ApiResponse("pick-list-fail")
        function?.invoke(apiResponse) ?: presenter.getView()?.onError(apiResponse)
    }

    override fun onFinish() {
        super.onFinish()
        presenter.getView()?.hideLoading()
    }

    override fun onBusinessSuccess(response: Response<BaseResp<List<FilterDTO>>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
        val list: MutableList<FilterDTO> = response.body().data?.toMutableList() ?: ArrayList()
        val currentSortList = ArrayList<FilterDTO>()
        if (param?.sortData == true) {
            // Order comes from FilterDTO's own comparison. A header is started whenever
            // bigCategoryGroup differs from the previous header's, so a group that this order
            // splits gets two headers.
            list.sort()
            var item: FilterDTO? = null
            var categoryId = param.categoryId
            // Without a given categoryId, the last item with num above 0 is chosen; for example,
            // nums 0, 3, 0 pick the second item. If none is positive, the first item is chosen,
            // and an empty list leaves categoryId null.
            if (categoryId == null) {
                list.forEach {
                    if (it.num > 0) {
                        categoryId = it.id
                    }
                }
            }
            if (categoryId == null) {
                categoryId = list.getOrNull(0)?.id
            }
            // One header per bigCategoryGroup; only the group holding the selected category is expanded
            list.forEach { filter ->
                if (filter.bigCategoryGroup != item?.groupName) {
                    item = FilterDTO().apply {
                        this.groupName = filter.bigCategoryGroup
                        this.hasOption = 1
                        this.localIsParent = true
                        this.localExpanded = list.findLast { it.id == categoryId }
                            ?.bigCategoryGroup == this.groupName
                    }
                    currentSortList.add(item!!)
                }
                filter.isSelect = filter.id == categoryId
                if (item != null) {
                    item!!.localChildren.add(filter)
                    // Each child's num is added to its header, so children with nums 2 and 3 raise
                    // the header's num by 5.
                    item!!.num += filter.num
                }
                // Children of collapsed groups remain only in their header's localChildren and are
                // not added to the flat list.
                if (item?.localExpanded == true) {
                    currentSortList.add(filter)
                }
            }
        }
        val finalList = if (param?.sortData == true) currentSortList else list
        val apiResponse = ApiResponse("pick-list-success").apply {
            this.data = finalList
        }
        function?.invoke(apiResponse) ?: presenter.getView()?.onSuccess(apiResponse)
    }

}
