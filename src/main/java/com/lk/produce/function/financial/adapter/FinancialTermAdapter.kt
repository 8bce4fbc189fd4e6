/*
 * Builds a multi-type list of financial project sections. Type 0 rows hold a nested, wrapping tag
 * list backed by FinancialDataAdapter. Type 1 rows use a season layout that convert leaves
 * unbound. The nested adapter, flex layout manager and gap decoration are created once per nested
 * RecyclerView and reused when the holder is bound again. Taps inside the nested list are
 * forwarded to this adapter's item-child click listener.
 */
package com.lk.produce.function.financial.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.financial.entity.FinancialProjectItem
import app.common2.onClickItem

class FinancialTermAdapter :
    BaseMultiItemQuickAdapter<FinancialProjectItem, BaseViewHolder>(null) {
    init {
        addItemType(
            0,
            R.layout.financial_item_project_field
        )
        addItemType(
            1,
            R.layout.financial_item_project_season
        )
        // These ids get the library's child-click handling, and the listener tells them apart by
        // view id.
        addChildClickViewIds(R.id.profitTypeInvestment, R.id.profitTypeRun, R.id.profitTypeAddTime)
    }

    override fun convert(holder: BaseViewHolder, item: FinancialProjectItem) {
        if (item.localType == 0) {
            val recyclerView = holder.getView<RecyclerView>(R.id.rvTerm)

            // Reusing the existing adapter keeps a recycled holder from gaining another layout
            // manager and another decoration on every bind.
            val fieldAdapter = if (recyclerView.adapter is FinancialDataAdapter) {
                recyclerView.adapter as FinancialDataAdapter

            } else {
                val flexboxLayoutManager = FlexboxLayoutManager(context)
                flexboxLayoutManager.flexDirection = FlexDirection.ROW
                flexboxLayoutManager.flexWrap = FlexWrap.WRAP
                recyclerView.layoutManager = flexboxLayoutManager
                val quickAdapter = FinancialDataAdapter(R.layout.financial_item_term)
                recyclerView.adapter = quickAdapter

                val decoration = FlexboxItemDecoration(context)
                val rowGap =
                    context.resources.getDimensionPixelSize(R.dimen.x1)
                val drawable = GradientDrawable()
                // Zero width and x1 height make the decoration add only a vertical gap between
                // wrapped rows of tags.
                drawable.setSize(0, rowGap)
                decoration.setDrawable(drawable)
                recyclerView.addItemDecoration(decoration)

                quickAdapter
            }
            fieldAdapter.setList(item.data)
            // A click on the nested term list is reported as a child click on R.id.profitTypeRun
            recyclerView.onClickItem {
                // A holder that is detached or awaiting layout has no position, so the tap is
                // dropped rather than reported with -1.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) {
                    return@onClickItem
                }
                // The position passed is that of the outer row, and the index of the tapped tag is
                // not included.
                getOnItemChildClickListener()?.onItemChildClick(
                    this@FinancialTermAdapter,
                    holder.getView<View>(R.id.profitTypeRun),
                    holder.adapterPosition
                )
            }
        }
    }
}
