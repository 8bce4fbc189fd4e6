/*
 * Fetches one page of profit-and-loss items from the server and turns it into a flat list of cells
 * for a grid. requestInfo posts the parameter object as JSON and shows loading before the call. It
 * hides loading in onFinish and reports either a fail or a success ApiResponse to the attached
 * view. On success a header row comes first, followed by one row per top-level item. Sub-items are
 * nested in their parent row's children list instead of the flat list. The month range and the
 * reverse flag set the order of the header and of every data row's month cells.
 */
package com.lk.produce.function.financial.presenter

import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.financial.entity.ProfitLossEntity
import com.lk.produce.function.financial.entity.ProfitLossParam
import com.lk.produce.function.financial.entity.ProfitTable
import app.common2.JsonUtils
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import mvp.MvpView
import com.lzy.okgo.OkGo

class ProfitLossPresenter : BasePresenter() {
    /**
     * reverse defaults to true, so the highest month number comes first unless a caller passes
     * false.
     */
    fun requestInfo(param: ProfitLossParam, reverse: Boolean = true) {
        view?.showLoading()
        // The presenter's tag ties the request to this presenter, so OkGo can cancel it by tag.
        OkGo.post<BaseResp<CommonPagination<ProfitLossEntity>>>(HttpConstants.BASE_URL + "lkProfit/selectProfitByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<ProfitLossEntity>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<ProfitLossEntity>>>) {
                    super.onError(response)
                    // Only the action string is sent on failure; no error detail from the response
                    // reaches the view.
                    val result = ApiResponse("profit-list-fail")
                    view?.onError(result)
                }

                override fun onFinish() {
                    super.onFinish()
                    // onFinish runs after both success and error, so loading is hidden on either
                    // path.
                    view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<ProfitLossEntity>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val result = ApiResponse("profit-list-success")
                    // A null page gives a total of 0 and an empty item list, so the view still
                    // receives the header row on its own.
                    val pager = (response.body().data)
                    result.total = pager?.total ?: 0
                    val data = pager?.list ?: ArrayList()
                    val tables = ArrayList<ProfitTable>()
                    // Cell types used here are 1 for the first header cell, 2 for the other header
                    // cells, 3 for item name cells and 0 for amount cells.
                    tables.add(
                        ProfitTable(
                            1,
                            "项目"
                        )
                    )
                    val start = param.startMonth.toInt()
                    val end = param.endMonth.toInt()
                    // The count is one name column plus the months plus two totals: with
                    // startMonth 1 and endMonth 3 it is (3 + 1 - 1 + 1) + 2 = 6, which is 1 name,
                    // 3 months and 2 totals.
                    result.columnCount = (end + 1 - start + 1) + 2
                    // Month columns run backwards when reverse is set
                    for (i in when(reverse){
                        true->end downTo start
                        else->start..end
                    }) {
                        tables.add(
                            ProfitTable(
                                2,
                                "${i}月"
                            )
                        )
                    }
                    tables.add(
                        ProfitTable(
                            2,
                            "本年累计数"
                        )
                    )
                    tables.add(
                        ProfitTable(
                            2,
                            "上年同期累计"
                        )
                    )
                    for (entity in data) {
                        // Level 0 or null marks a top-level item, which gets its own row in the
                        // flat list: name cell, one cell per month, then the two totals.
                        if (entity.catalogueLevel == 0 || entity.catalogueLevel == null) {
                            val table = ProfitTable(
                                3,
                                entity.itemName
                            )
                            table.entity = entity
                            tables.add(table)
                            // This loop must walk the months in the same order as the header loop,
                            // otherwise amounts land under the wrong month headings.
                            for (i in when(reverse){
                                true->end downTo start
                                else->start..end
                            }) {
                                val cell = ProfitTable(0)
                                // Monthly amounts live in the fields month1..month12
                                val field = ProfitLossEntity::class.java.getDeclaredField("month$i")
                                field.isAccessible = true
                                val value: Any? = field.get(entity)
                                // A null month amount becomes an empty cell instead of the text
                                // null.
                                cell.content = value?.toString() ?: ""
                                tables.add(cell)
                            }
                            tables.add(
                                ProfitTable(
                                    0,
                                    entity.accumulatedAmountYear.toString()
                                )
                            )
                            tables.add(
                                ProfitTable(
                                    0,
                                    entity.lastYearSamePerAccAmount.toString()
                                )
                            )
                        } else {
                            // A sub-item goes under the top-level row whose rowNum matches its catalogueLevel
                            for (table in tables) {
                                // Every name cell in tables gets a children list even when nothing
                                // matches. A sub-item is attached to each earlier top-level row
                                // whose rowNum equals its catalogueLevel, so it must come after
                                // its parent in data, and with no match it is dropped.
                                if (table.type == 3) {
                                    val children = table.children ?: ArrayList()
                                    table.children = children
                                    if (table.entity.rowNum == entity.catalogueLevel) {
                                        val parent = ProfitTable(
                                            3,
                                            entity.itemName
                                        ).apply {
                                            this.entity = entity
                                        }
                                        // The sub-item's cells go into the parent's children list
                                        // in the same shape as a top-level row: name cell, month
                                        // cells, then the two totals.
                                        children.add(parent)
                                        for (i in when(reverse){
                                            true->end downTo start
                                            else->start..end
                                        }) {
                                            val cell = ProfitTable(0)
                                            val field =
                                                ProfitLossEntity::class.java.getDeclaredField("month$i")
                                            field.isAccessible = true
                                            val value: Any? = field.get(entity)
                                            cell.content = value?.toString() ?: ""
                                            children.add(cell)
                                        }
                                        children.add(
                                            ProfitTable(
                                                0,
                                                entity.accumulatedAmountYear.toString()
                                            )
                                        )
                                        children.add(
                                            ProfitTable(
                                                0,
                                                entity.lastYearSamePerAccAmount.toString()
                                            )
                                        )
                                    }
                                }
                            }
                        }

                    }
                    result.data = tables
                    // extras carries the raw page object, which is null when the body had no data.
                    result.extras = arrayOf(pager)
                    view?.onSuccess(result)
                }
            })
    }

}
