/*
 * Renders a ranked list of chart entries, one row per item with its name, count and formatted
 * amount. The rank shown comes from the row's adapter position rather than from the data, so items
 * must arrive already in ranking order. onCreateDefViewHolder calls setFontText on the three
 * numeric text views once per created holder, and convert then only fills in each bound row.
 */
package com.lk.produce.function.sale.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common2.setFontText
import app.common2.formatAmountPrecision
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.sale.entity.ChartsItemDTO
import android.view.ViewGroup

class SaleChartAdapter : BaseQuickAdapter<ChartsItemDTO,BaseViewHolder>(R.layout.item_sale_chart) {

    override fun convert(holder: BaseViewHolder, item: ChartsItemDTO) {
        // The first three places show a medal image, the rest a number
        if (holder.adapterPosition in 0..2){
            holder.getView<ImageView>(R.id.iv_ranking).run {
                visibility = View.VISIBLE
                setImageResource(if (holder.adapterPosition == 0) R.mipmap.ic_number_1 else if (holder.adapterPosition == 1) R.mipmap.ic_number_2 else R.mipmap.ic_number_3)
            }
            holder.getView<TextView>(R.id.tv_ranking).visibility = View.GONE
        }else{
            holder.getView<ImageView>(R.id.iv_ranking).run {
                visibility = View.GONE
                setImageDrawable(null)
            }
            holder.getView<TextView>(R.id.tv_ranking).run {
                visibility = View.VISIBLE
                text = (holder.adapterPosition+1).toString()
            }
        }
        holder.setText(R.id.tv_name,item.name)
        // A null count passes null text to the view.
        holder.setText(R.id.tv_count,item.count?.toString())
        // A null amount hands null to formatAmountPrecision, which decides what is shown in that
        // case.
        holder.setText(R.id.tv_amount, item.amount?.toString().formatAmountPrecision(false))
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)

        // Calling this at creation rather than in convert makes it run once per holder instead of
        // on every bind.
        holder.getView<TextView>(R.id.tv_amount).setFontText(false, null)
        holder.getView<TextView>(R.id.tv_count).setFontText(false, null)
        holder.getView<TextView>(R.id.tv_ranking).setFontText(false, null)

        return holder
    }
}
