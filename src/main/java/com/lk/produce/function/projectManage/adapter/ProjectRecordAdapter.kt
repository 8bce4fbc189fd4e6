/*
 * Binds one project record card per ProjectRecordEntity in a paged list. Each card has text
 * fields, a wrapping list of assigned user names and a list of attachments. Both nested lists
 * follow one pattern: set up the inner RecyclerView on the first bind of a view holder, only
 * replace data on later binds, and clear the inner list when the row has none. Taps on the
 * purchase and bt_zx views go to the host's child click listener.
 */
package com.lk.produce.function.projectManage.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.projectManage.entity.ProjectRecordEntity

import com.chad.library.adapter.base.module.LoadMoreModule

import app.common2.ListUtils

class ProjectRecordAdapter : BaseQuickAdapter<ProjectRecordEntity, BaseViewHolder>(R.layout.item_project_record),
    LoadMoreModule {

    init {
        this.addChildClickViewIds(R.id.purchase_tv,R.id.bt_zx)
    }

    override fun convert(holder: BaseViewHolder, item: ProjectRecordEntity) {
        holder.getView<TextView>(R.id.tv_record_title).text = item.name
        holder.getView<TextView>(R.id.tv_description).text = item.description
        holder.getView<TextView>(R.id.tv_person).text = item.creator
        holder.getView<TextView>(R.id.tv_create_tm).text = item.createTm


        // toMutableList only feeds the emptiness check. The inner adapter gets the original
        // userList.
        if (!ListUtils.isEmpty(item.userList?.toMutableList())) {
            holder.getView<View>(R.id.ll_designated).visibility = View.VISIBLE
            val recyclerView = holder.getView<RecyclerView>(R.id.rv_designated)
            // A flexbox manager in row direction with wrapping lays names out left to right. It
            // starts a new line when the row width is used up.
            if (recyclerView.adapter !is DesignatedAdapter) {
                val flexboxLayoutManager = FlexboxLayoutManager(context)
                flexboxLayoutManager.setFlexDirection(FlexDirection.ROW)
                flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP)
                recyclerView.layoutManager = flexboxLayoutManager
                recyclerView.itemAnimator = null
                val designatedAdapter = DesignatedAdapter()
                recyclerView.adapter = designatedAdapter
                designatedAdapter.setList(item.userList)
            } else {
                (recyclerView.adapter as DesignatedAdapter).setList(item.userList)
            }
        } else {
            // Emptying the reused inner adapter stops a recycled card from keeping the previous
            // record's users.
            holder.getView<View>(R.id.ll_designated).visibility = View.GONE
            (holder.getView<RecyclerView>(R.id.rv_designated).adapter as? DesignatedAdapter)?.setList(ArrayList())
        }




        if (!ListUtils.isEmpty(item.fileList?.toMutableList())) {
            holder.getView<View>(R.id.ll_appendix).visibility = View.VISIBLE
            val recyclerView = holder.getView<RecyclerView>(R.id.rv_appendix)
            // This uses the same one-time setup as the user list. The decoration is added only
            // here, so rebinding does not stack it.
            if (recyclerView.adapter !is AppendixAdapter) {
                recyclerView.layoutManager = LinearLayoutManager(this.context)
                recyclerView.itemAnimator = null
                recyclerView.addItemDecoration(
                    LinearItemDecoration(0, 0, 0, 0, true)
                )
                val appendixAdapter = AppendixAdapter()
                recyclerView.adapter = appendixAdapter
                appendixAdapter.setList(item.fileList)
            } else {
                (recyclerView.adapter as AppendixAdapter).setList(item.fileList)
            }
        } else {
            holder.getView<View>(R.id.ll_appendix).visibility = View.GONE
            (holder.getView<RecyclerView>(R.id.rv_appendix).adapter as? AppendixAdapter)?.setList(ArrayList())
        }

        // INVISIBLE rather than GONE keeps ll_data's space in the layout when the record has no
        // files.
        holder.getView<View>(R.id.ll_data)
            .visibility = if (ListUtils.isEmpty(item.fileList)) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Binds each assigned user's name for the nested flexbox list.
     */
    class DesignatedAdapter : BaseQuickAdapter<ProjectRecordEntity.UserListDTO, BaseViewHolder>(R.layout.item_designated) {
        override fun convert(helper: BaseViewHolder, item: ProjectRecordEntity.UserListDTO) {
            helper.getView<TextView>(R.id.tv_name).text = item.name
        }

    }

}
