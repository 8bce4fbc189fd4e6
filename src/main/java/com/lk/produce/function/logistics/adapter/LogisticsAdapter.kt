/*
 * Renders each LogisticsEntity as a titled section whose datas fill a three-column grid through a
 * nested LogisticsFuncAdapter.
 */
package com.lk.produce.function.logistics.adapter

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.GridSpacingItemDecoration
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.LogisticsEntity

class LogisticsAdapter :
    BaseQuickAdapter<LogisticsEntity, BaseViewHolder>(R.layout.item_logistics) {

    override fun convert(holder: BaseViewHolder, item: LogisticsEntity) {
        holder.getView<TextView>(R.id.tvTitle).text = item.title
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        // The grid is set up only when a row has no LogisticsFuncAdapter yet, so a rebind does not
        // add a second spacing decoration.
        if (recyclerView.adapter !is LogisticsFuncAdapter) {
            recyclerView.itemAnimator = null
            recyclerView.layoutManager = GridLayoutManager(context, 3)
            val space = context.resources.getDimensionPixelSize(R.dimen.dp_10)
            recyclerView.addItemDecoration(GridSpacingItemDecoration(3, space, space, false))
            val adapter = LogisticsFuncAdapter().also {
                // A tap on a cell goes to this adapter's item click listener, fetched at tap time,
                // with the inner adapter and the cell's position.
                it.setOnItemClickListener { adapter, view, position ->
                    getOnItemClickListener()?.onItemClick(adapter, view, position)
                }
            }

            recyclerView.adapter = adapter
        }
        val adapter = recyclerView.adapter as LogisticsFuncAdapter
        // Every bind replaces the inner list, so a reused grid shows this section's items.
        adapter.setList(item.datas)
    }
}
