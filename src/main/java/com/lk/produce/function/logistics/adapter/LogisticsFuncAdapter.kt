/*
 * Fills each grid cell with an icon and a text; the item's id is converted to Int and used as a
 * drawable resource id, and a null id leaves the icon as it was.
 */
package com.lk.produce.function.logistics.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.LogisticsEntity

class LogisticsFuncAdapter :
    BaseQuickAdapter<LogisticsEntity.LogisticsItem, BaseViewHolder>(R.layout.item_logistics_hos) {


    override fun convert(holder: BaseViewHolder, item: LogisticsEntity.LogisticsItem) {
        item.id?.toInt()?.let {
            holder.getView<ImageView>(R.id.ivTag).setImageResource(it)
        }
        holder.getView<TextView>(R.id.tvContent).text = item.content
    }
}
