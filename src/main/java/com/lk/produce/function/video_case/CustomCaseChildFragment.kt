/*
 * Shows a list of case groups passed in as fragment arguments, letting each group be expanded or
 * collapsed and each inner item be played. initView parses the "data" JSON into CaseGroup objects
 * and builds a CaseAdapter from the "type" integer, defaulting to 0. It then wires a child-click
 * toggle and an item-click handler, and hands the adapter and data to state_rv.
 */
package com.lk.produce.function.video_case

import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpFragment
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.function.video_case.adapter.CaseAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import kotlinx.android.synthetic.main.activity_case_child_lay.*
import p8.CaseGroup
import files.FileOpener
import app.common2.AppFacade
import app.common2.JsonUtils

class CustomCaseChildFragment : BaseMvpFragment<BasePresenter>() {

    lateinit var adapter: CaseAdapter
    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.activity_case_child_lay, null)
    }

    override fun initView(view: View) {
        // A missing argument or a null parse result falls back to an empty list, so the view shows
        // no groups instead of failing.
        val data = JsonUtils.fromJsonList(arguments?.getString("data"), CaseGroup::class.java) ?: ArrayList()
        adapter = CaseAdapter(arguments?.getInt("type") ?: 0)
        adapter.setOnItemChildClickListener(ToggleClickListener())
        adapter.setOnItemClickListener { baseQuickAdapter, _, position ->
            if (baseQuickAdapter is CaseAdapter.CaseItemAdapter) {
                val item = baseQuickAdapter.getItemOrNull(position) ?: return@setOnItemClickListener
                // A missing or blank link cannot be played
                if (item.url?.trim().isNullOrEmpty()) {
                    AppFacade.showCenteredMessage(mContext, "播放链接无效")
                    return@setOnItemClickListener
                }
                // The item's relative url is appended to a fixed base address and opened together
                // with the item title.
                FileOpener.open(
                    mContext,
                    "https://oss.video-cdn.example${item.url}",
                    true,
                    item.title
                )
            }
        }
        state_rv.setAdapterWithDecoration(
            adapter,
            LinearItemDecoration(0, resources.getDimensionPixelSize(R.dimen.dimen_15dp), 0, 0, false)
        )
        state_rv.setData(data)
    }

    /**
     * Any child-view click flips that row's expanded flag. A position with no item, or an item
     * that is not a CaseGroup, is ignored through the null-returning lookup and safe cast.
     */
    class ToggleClickListener : OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val data = adapter.getItemOrNull(position) as? CaseGroup ?: return
            data.expanded = !data.expanded
            // Only the clicked row is rebound, so it redraws in its new expanded or collapsed
            // state.
            adapter.notifyItemChanged(position)
        }
    }
}
