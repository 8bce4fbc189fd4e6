/*
 * Lists the beds of one room as cards, each showing the bed name, a coloured type badge and a
 * wrapping row of label chips. Each card holds a nested RecyclerView whose LableItemAdapter is
 * created on the card's first bind and only refilled after that. That inner adapter styles the
 * label at position 0 differently from the rest.
 */
package com.lk.produce.function.logistics.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.BuildDataDTO

class BedInfoAdapter :
    BaseQuickAdapter<BuildDataDTO.FloorDtoListDTO.DormRoomListDTO.DormBedListDTO, BaseViewHolder>(
        R.layout.item_exist_bed
    ) {


    override fun convert(
        holder: BaseViewHolder,
        item: BuildDataDTO.FloorDtoListDTO.DormRoomListDTO.DormBedListDTO
    ) {

        holder.getView<TextView>(R.id.exist_bed_name).text = item.bedName
        val recyclerView = holder.getView<RecyclerView>(R.id.label_info)

        // Each branch sets the text, background and colour together, so a recycled badge never
        // keeps another type's style. Types outside 1 to 3 fall into the last branch.
        holder.getView<TextView>(R.id.user_type).let { view ->
            //床位类型 1在编人员 2出差人员 3客户 4客户租赁
            when (item.type) {
                1 -> {
                    view.text = "在编人员"
                    view.setBackgroundResource(R.drawable.punch_yellow_10)
                    view.setTextColor(view.context.getColor(R.color.color_C88301))
                }
                2 -> {
                    view.text = "出差人员"
                    view.setBackgroundResource(R.drawable.punch_red_10)
                    view.setTextColor(view.context.getColor(R.color.color_C10900))
                }
                3 -> {
                    view.text = "客户"
                    view.setBackgroundResource(R.drawable.background_green_15)
                    view.setTextColor(view.context.getColor(R.color.color_028073))
                }
                else -> {
                    view.text = "客户租赁"
                    view.setBackgroundResource(R.drawable.background_blue_15)
                    view.setTextColor(view.context.getColor(R.color.color_2A8ADF))
                }
            }
        }

        // A recycled holder keeps its inner adapter, so only the list is swapped. A null label
        // list shows as an empty row.
        if (recyclerView.adapter is LableItemAdapter) {
            (recyclerView.adapter as LableItemAdapter).setList(item.localLabels ?: arrayListOf())
        } else {
            val flexboxLayoutManager = FlexboxLayoutManager(context).apply {
                // In Flexbox, direction 0 is row and wrap 1 is wrap, so the chips flow left to
                // right and break onto new lines.
                setFlexDirection(0)
                setFlexWrap(1)
            }
            recyclerView.layoutManager = flexboxLayoutManager
            val itemAdapter = LableItemAdapter()
            recyclerView.adapter = itemAdapter
            itemAdapter.setList(item.localLabels ?: arrayListOf())
        }

    }

    class LableItemAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_label) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.getView<ImageView>(R.id.image).let {
                // Position 0 alone gets the icon and the blue style. Both branches reset the image
                // and the colours so that recycled chips do not keep them.
                if (holder.adapterPosition == 0) {
                    it.setImageResource(R.drawable.user_label_default)
                    it.visibility = View.VISIBLE
                } else {
                    it.setImageDrawable(null)
                    it.visibility = View.GONE
                }
            }
            holder.getView<TextView>(R.id.text).let {
                it.text = item
                if (holder.adapterPosition == 0) {
                    it.setBackgroundResource(R.drawable.background_blue_15)
                    it.setTextColor(it.context.getColor(R.color.color_2A8ADF))
                } else {
                    it.setBackgroundResource(R.drawable.gray_10)
                    it.setTextColor(it.context.getColor(R.color.color_3B3B48))
                }
            }
        }
    }
}
