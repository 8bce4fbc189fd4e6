/*
 * Shows a refreshable list fetched by the presenter for a given type and company, lets the user
 * pick an entry, and returns the picks to the caller. start passes the title, company id, earlier
 * selections and type as extras and reuses type as the request code. initData reads those extras,
 * wires the adapter and listeners, then triggers the first load through loadData. onSuccess fills
 * the shared dataList from either a RoleEntity or an ApiResponse, and onOkClick sends the selected
 * entries from that same list back in the result Intent.
 */
package com.lk.produce.login.Invitation

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.login.Invitation.adapter.ListSelectAdapter
import com.lk.produce.login.Invitation.entity.BaseListEntity
import com.lk.produce.login.Invitation.entity.ListSelectPresenter
import com.lk.produce.login.Invitation.entity.RoleEntity
import com.scwang.smart.refresh.header.ClassicsHeader

import java.util.ArrayList

import mvp.ApiResponse

import kotlinx.android.synthetic.main.activity_list_select.*

import app.common2.ListUtils
import app.common2.AppFacade
import app.common2.setSafeClickListener

import com.jaeger.library.StatusBarUtil

import com.scwang.smart.refresh.layout.api.RefreshLayout

import app.net.RefreshType

class ListSelectActivity : BaseMvpActivity<ListSelectPresenter>() {
    companion object {
        @JvmStatic
        fun start(
            context: Activity,
            title: String,
            companyId: Int,
            selectData: ArrayList<out BaseListEntity>,
            type: Int
        ) {
            val intent = Intent(context, ListSelectActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("companyId", companyId)
            intent.putParcelableArrayListExtra("selected", selectData)
            intent.putExtra("type", type)
            // The type doubles as the request code, so the caller's onActivityResult can tell
            // which kind of list answered.
            context.startActivityForResult(intent, type)
        }
    }

    private var type: Int = 0

    private var companyId: Int = 0

    private lateinit var adapter: ListSelectAdapter

    private val dataList = ArrayList<BaseListEntity>()

    private val selectedList = ArrayList<BaseListEntity>()

    override fun initViews() {
        refresh_lay.setRefreshHeader(
            ClassicsHeader(this)
        )
        // Without an item animator, each notifyItemChanged from a click redraws the row directly,
        // with no change animation.
        list_rv.itemAnimator = null
        list_rv.layoutManager = LinearLayoutManager(this@ListSelectActivity)
        list_rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Adds a 3-pixel gap above every row, including the first.
                outRect.top = 3
            }
        })
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        common_title.setTitle(intent.getStringExtra("title") ?: "")
        companyId = intent.getIntExtra("companyId", 0)
        // A missing type extra falls back to 1.
        type = intent.getIntExtra("type", 1)
        // The local shadows the field, so the copy below uses this.selectedList, which loadData
        // then sends with every request.
        val selectedList = intent.getParcelableArrayListExtra<BaseListEntity>("selected") as ArrayList<BaseListEntity>
        if (!ListUtils.isEmpty(selectedList)) {
            this.selectedList.addAll(selectedList)
        }
        adapter = ListSelectAdapter(R.layout.item_list_select, dataList)
        list_rv.adapter = adapter
        adapter.setOnItemClickListener(::onItemClick)
        refresh_lay.setOnRefreshListener(::onRefresh)
        bt_ok_pop.setSafeClickListener(::onOkClick)
        loadData(RefreshType.FIRST)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_list_select
    }

    override fun createPresenter(): ListSelectPresenter {
        return ListSelectPresenter()
    }

    fun loadData(refreshType: RefreshType) {
        // The first load and pull-to-refresh both take this path, differing only in refreshType.
        presenter.requestInfo(refreshType, type, companyId, selectedList)
    }

    override fun onError(error: Any?) {
        super.onError(error)
        refresh_lay?.finishRefresh()
        // The empty view appears only when nothing is shown yet, so a failed refresh keeps the
        // earlier rows on screen.
        if (adapter.data.size == 0) {
            no_data_lay.visibility = View.VISIBLE
            list_rv.visibility = View.GONE
        }
    }

    override fun onSuccess(response: Any?) {
        val list = ArrayList<Any>()
        if (response is RoleEntity) {
            list.addAll(response.list ?: ArrayList())
        } else if (response is ApiResponse<*>) {
            // Any other request type leaves list empty, which shows the no-data view.
            when (response.requestType) {
                "depart", "userGroup" -> {
                    list.addAll(response.data as? Collection<Any> ?: emptyList())
                }
            }
        }
        // On an empty result, dataList keeps its previous contents even though the list is hidden.
        if (ListUtils.isEmpty(list)) {
            no_data_lay.visibility = View.VISIBLE
            list_rv.visibility = View.GONE
        } else {
            no_data_lay.visibility = View.GONE
            list_rv.visibility = View.VISIBLE
            dataList.clear()
            dataList.addAll(list as Collection<BaseListEntity>)
            // setList receives the same dataList instance the adapter was built with, after it has
            // been refilled.
            adapter.setList(dataList)
        }
        // The refresh spinner stops in both branches.
        refresh_lay?.finishRefresh()
    }

    // Single choice: clear any other selected item, then toggle the clicked one
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // With index 2 selected, clicking row 5 clears row 2 and selects row 5. Clicking row 5
        // again then deselects it, so at most one entry stays selected after any click.
        dataList.forEachIndexed { index, entity ->
            if (index != position && entity.isSelected) {
                entity.isSelected = false
                adapter.notifyItemChanged(index)
            }
        }
        dataList[position].isSelected = !dataList[position].isSelected
        adapter.notifyItemChanged(position)
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        loadData(RefreshType.REFRESH)
    }

    private fun onOkClick(view: View) {
        // Collects the selected entries in display order. The list may be empty if nothing is
        // chosen.
        val list = ArrayList<BaseListEntity>()
        dataList.forEach {
            if (it.isSelected) {
                list.add(it)
            }
        }
        if (ListUtils.isEmpty(dataList)) {
            AppFacade.showMessageRes(null, R.string.select_department_commit)
            return
        }
        val intent = Intent()
        // The result uses the same "selected" key that start used for the input.
        intent.putParcelableArrayListExtra("selected", list)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
