/*
 * Shows financial function entries, each as a title plus an icon that Glide loads from the item's
 * icon value.
 */
package com.lk.produce.function.financial.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.financial.entity.FinancialEntity

class FinancialAdapter : BaseQuickAdapter<FinancialEntity.FinancialItem, BaseViewHolder>(
    R.layout.financial_item_function,
    null,
) {
    override fun convert(holder: BaseViewHolder, item: FinancialEntity.FinancialItem) {
        val icon = holder.getView<ImageView>(R.id.icon)
        // Glide is tied to the ImageView itself, so a new load into a recycled view replaces the
        // request that view held before.
        Glide.with(icon)
            .load(item.icon)
            .into(icon)

        holder.getView<TextView>(R.id.title).text = item.title
    }
}
