/*
 * Shows a list of projects, each a card with a name, an offline-cache icon and an expandable
 * nested list of goats. On each bind, the expand state decides whether the nested list is shown.
 * When it is shown, its WorkGoatResp wrappers are rebuilt from the project's objs, and taps on
 * them go through GoatSelectListener. That listener reads mode to choose how selection behaves,
 * and listener receives every goat tap first.
 */
package com.lk.produce.function.arrangement.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.SelectGoatResp
import com.lk.produce.function.arrangement.entity.WorkGoatResp
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.module.LoadMoreModule
import app.common2.DensityUtils
import app.common2.ListUtils

/**
 * 羊圈Adapter
 */
class SelectProjectAdapter(
    val mode:Int,
    val listener: OnItemClickListener? = null
) : BaseQuickAdapter<SelectGoatResp, BaseViewHolder>(R.layout.adapter_select_project_item), LoadMoreModule{

    override fun convert(holder: BaseViewHolder, item: SelectGoatResp) {
        val projectName = holder.getView<TextView>(R.id.tv_project_name)
        projectName.text = item.item?.itemName
        val expandIcon = holder.getView<ImageView>(R.id.iv_expand)
        val goatRV = holder.getView<RecyclerView>(R.id.rv_goat)
        val cacheIcon = holder.getView<ImageView>(R.id.iv_cache)
        cacheIcon.visibility = if (item.offlineCache) View.VISIBLE else View.GONE
        updateExpandState(item,expandIcon, goatRV)

    }

    fun updateExpandState(resp: SelectGoatResp, imageView: ImageView, recyclerView: RecyclerView) {
        // 有无羊圈
        if (ListUtils.isEmpty(resp.objs)) {
            imageView.visibility = View.GONE
            recyclerView.visibility = View.GONE
            return
        }
        imageView.visibility = View.VISIBLE

        // A null item counts as collapsed.
        val expanded = resp.item?.isExpanded == true
        if (expanded) {
            recyclerView.visibility = View.VISIBLE
            imageView.setImageResource(R.drawable.icon_arrow_up)
            // Setup runs once per nested list; a recycled row that already holds a WorkGoatAdapter
            // keeps it.
            if (recyclerView.adapter !is WorkGoatAdapter) {
                recyclerView.layoutManager = LinearLayoutManager(context)
                recyclerView.addItemDecoration(LinearItemDecoration(0, DensityUtils.dpToPx(context, 10f), 0, 0, false))
                val adapter = WorkGoatAdapter()
                // 关闭条目动画
                recyclerView.itemAnimator = null
                recyclerView.adapter = adapter
            }
            val adapter = recyclerView.adapter as? WorkGoatAdapter
            adapter?.let {
                // The listener is replaced on every bind, so taps refer to the resp bound now
                // rather than one from an earlier use of the row.
                it.setOnItemClickListener(GoatSelectListener(resp,this))
                // The new wrappers share the same obj instances, so isSelected kept on obj
                // survives the rebuild.
                resp.goatResps.clear()
                for (obj in resp.objs) {
                    resp.goatResps.add(WorkGoatResp(obj))
                }
                it.setList(resp.goatResps)
            }
        } else {
            imageView.setImageResource(R.drawable.icon_arrow_down)
            recyclerView.visibility = View.GONE
        }
    }
}
