/*
 * Shows days of meals, each as a date label above a wrapping row of meal-time tags. Each day's
 * datas list is handed to an inner TimeAdapter, which colours one tag per meal by its type. In
 * this module, EatInfoAdapter feeds it a single day holding one meal per application row.
 */
package com.lk.produce.function.logistics.adapter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.EatEntity

class EatNumAdapter : BaseQuickAdapter<EatEntity.LocalDayMealDTO, BaseViewHolder>(
    R.layout.item_eat_num
) {
    override fun convert(holder: BaseViewHolder, item: EatEntity.LocalDayMealDTO) {
        // Only the text before the first space is shown, so a value with a time part after a space
        // loses that part.
        holder.setText(R.id.tv_date, item.mealDate?.split(" ")?.getOrNull(0))
        val list = holder.getView<RecyclerView>(R.id.rv_eat_time)
        if (list.adapter !is EatNumAdapter) {
            // The flexbox manager lays tags out in a row and wraps them onto new lines when the
            // width runs out.
            val manager = FlexboxLayoutManager(context)
            manager.setFlexDirection(FlexDirection.ROW)
            manager.setFlexWrap(FlexWrap.WRAP)
            list.layoutManager = manager
            val adapter = TimeAdapter()
            list.adapter = adapter
            adapter.setList(item.datas)
        } else {
            (list.adapter as TimeAdapter).setList(item.datas)
        }
    }

    /**
     * Uses the same type-to-label and type-to-colour mapping as MealStateAdapter.
     */
    inner class TimeAdapter : BaseQuickAdapter<EatEntity.MealListDTO, BaseViewHolder>(
        R.layout.item_time
    ) {
        override fun convert(holder: BaseViewHolder, item: EatEntity.MealListDTO) {
            // Meal type 2 shows lunch, 3 shows dinner, and anything else shows breakfast.
            val timeStr = when (item.mealType) {
                2 ->"午"
                3 ->"晚"
                else ->"早"
            }
            holder.setText(R.id.tv_time_type, timeStr)
            val tvTimeType = holder.getView<TextView>(R.id.tv_time_type)
            when (item.mealType) {
                2 -> {
                    tvTimeType.background = tvTimeType.context.resources.getDrawable(R.drawable.bg_red_ff16)
                    tvTimeType.setTextColor(tvTimeType.context.getColor(R.color.color_red))
                }
                3 -> {
                    tvTimeType.background = tvTimeType.context.resources.getDrawable(R.drawable.bg_violet_ff16)
                    tvTimeType.setTextColor(tvTimeType.context.getColor(R.color.color_violet))
                }
                else -> {
                    tvTimeType.background = tvTimeType.context.resources.getDrawable(R.drawable.bg_green_ff16)
                    tvTimeType.setTextColor(tvTimeType.context.getColor(R.color.color_green))
                }
            }

        }
    }
}
