/*
 * Lets the user pick one machine model name from a searchable, paged list in which models appear
 * under their group names. Each page request sends ApprovePresenter.searchItemPage a fresh
 * CommonPageParam built from the base class's page, page size and keyword. onSuccess flattens the
 * returned groups into a single list of header rows and model rows. It flags rows that match the
 * current selection by id and hands the accumulated list to the refresh view. When the screen
 * opens with an existing selection, the search box is prefilled with that model's name instead of
 * running the base class's initial load.
 */
package com.lk.produce.function.orderApprove

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.core.BasicPickerActivity
import com.lk.produce.function.orderApprove.adapter.MachineKeyGroupAdapter
import com.lk.produce.function.orderApprove.entity.MachineKeyWordDTO
import com.lk.produce.function.orderApprove.presenter.ApprovePresenter
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import mvp.ApiResponse

//机型名称选择
class MachineKeyWordPickActivity : BasicPickerActivity<ApprovePresenter,
        MachineKeyWordDTO.ItemsListDTO, MachineKeyGroupAdapter>() {
    override fun initViews() {
        super.initViews()
        findViewById<CommonTitleView>(R.id.common_title).setTitle("选择")
    }

    override fun initData() {
        val select = intent.getSerializableExtra("select") as? MachineKeyWordDTO.ItemsListDTO
        select?.let { selectedItems.add(it) }
        // In the editing case super.initData is skipped, so the base class's own startup work does
        // not run from here.
        if (selectedItems.size > 0) { //编辑下
            findViewById<KeyWordSearchView>(R.id.search_view).text = selectedItems[0].nameZh
        } else
            super.initData()
    }

    override fun loadPage(newPage: Int) {
        super.loadPage(newPage)
        val param = CommonPageParam()
        param.pageNum = page
        param.pageSize = pageSize
        param.keyword = searchKeyword
        presenter.searchItemPage(param)
    }

    override fun isSearchEnabled(): Boolean {
        return true
    }

    override fun createAdapter(): MachineKeyGroupAdapter {
        return MachineKeyGroupAdapter()
    }

    override fun createPresenter(): ApprovePresenter {
        return ApprovePresenter()
    }

    override fun onSuccess(response: Any?) {
        val res = response as? ApiResponse<*> ?: return
        if (res.tag == "pick-dynamic-list-success") {
            // Page 1 replaces the list and later pages are appended.
            if (page == 1)
                datas.clear()
            total = res.total
            val data = res.data as MutableList<MachineKeyWordDTO>
            // Flattening example: group A with two models and group B with none give the rows
            // header A, model, model, header B, four rows in all.
            val newData = mutableListOf<MachineKeyWordDTO.ItemsListDTO>()
            data.forEach { item ->
                newData.add(MachineKeyWordDTO.ItemsListDTO().apply {
                    nameZh = item.nameZh
                    // itemType 1 marks a group header row built only from the group's nameZh, and
                    // its other fields stay at their defaults.
                    itemType = 1
                })
                // A null itemsList adds nothing, leaving a header with no models under it.
                newData.addAll(item.itemsList ?: mutableListOf())
            }
            newData.forEach { item ->
                if (selectedItems.any { it.id == item.id }) {
                    item.isSelect = true
                }
            }
            datas.addAll(newData)
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(datas as MutableList<Nothing>)
        }
    }

    companion object MachineKeyWordStarter {
        fun start(
            context: Context,
            select: MachineKeyWordDTO.ItemsListDTO?,
            launcher: ActivityResultLauncher<Intent>
        ) {
            launcher.launch(Intent(
                context,
                MachineKeyWordPickActivity::class.java
            ).apply {
                // The selection is put as a Serializable extra only when present, which matches
                // the safe cast in initData.
                select?.let { putExtra("select", it) }
            })
        }
    }
}
