/*
 * Shows meal days, each with a date and a nested list of that day's meals in MealStateAdapter.
 * Each meal row carries a meal-type tag, an apply-status badge and a cancel-status badge. The
 * inner adapter reads the outer editMode to choose between a hook icon and a selectable checkbox.
 * Tapping a checkbox flips the meal's isLocalSelect, but only when the meal has no cancel status
 * or its cancel was rejected (status 2). Since convert is the only place editMode is read,
 * changing it shows only on rows bound after the change.
 */
package com.lk.produce.function.logistics.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.MealListEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import app.common2.ListUtils

class EatMealAdapter : BaseQuickAdapter<MealListEntity, BaseViewHolder>(
    R.layout.item_eat_meal
), LoadMoreModule {

    /**
     * When true, meal rows show the select checkbox instead of the hook icon.
     */
    var editMode = false

    override fun convert(holder: BaseViewHolder, item: MealListEntity) {
        holder.setText(R.id.tv_meal_time, item.mealDate)
        // The time block is hidden when ListUtils.isEmpty reports the day's mealDtos as empty.
        holder.getView<LinearLayout>(R.id.ll_time_block).visibility = if (ListUtils.isEmpty(item.mealDtos)) View.GONE else View.VISIBLE
        val list = holder.getView<RecyclerView>(R.id.rv_eat)
        // The nested adapter is created once per view, so spacing is added once; reused views only
        // get new data.
        if (list.adapter !is MealStateAdapter) {
            list.layoutManager = LinearLayoutManager(context)
            val space = context.resources.getDimensionPixelSize(R.dimen.space_6)
            list.addItemDecoration(LinearItemDecoration(0, space, 0, 0, false))
            val adapter = MealStateAdapter()
            list.adapter = adapter
            adapter.setList(item.mealDtos?:arrayListOf())
        } else {
            (list.adapter as MealStateAdapter).setList(item.mealDtos?:arrayListOf())
        }
    }

    /**
     * Declared inner so convert can read the outer adapter's editMode.
     */
    inner class MealStateAdapter : BaseQuickAdapter<MealListEntity.MealDtosDTO, BaseViewHolder>(
        R.layout.item_select_time
    ) {
        init {
            addChildClickViewIds(R.id.iv_select)
            // The tap rule matches the enabled rule in convert. With cancelStatus null or 2 the
            // selection flips. With cancelStatus 0, 1 or 3 the tap is ignored and nothing changes.
            setOnItemChildClickListener(OnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                val dto = adapter.getItemOrNull(position) as? MealListEntity.MealDtosDTO ?: return@OnItemChildClickListener
                if (dto.cancelStatus == 2 ||dto.cancelStatus == null) {
                    view.isEnabled = true
                } else return@OnItemChildClickListener
                dto.isLocalSelect =!dto.isLocalSelect
                // The checkbox's selected look follows the stored flag, so a later rebind shows
                // the same state.
                view.isSelected = dto.isLocalSelect!!
            })
        }


        override fun convert(holder: BaseViewHolder, item: MealListEntity.MealDtosDTO) {
            // In edit mode the hook is hidden and the checkbox shown; outside edit mode it is the
            // other way round.
            holder.setGone(R.id.iv_hook,this@EatMealAdapter.editMode)
            holder.setGone(R.id.iv_select,!this@EatMealAdapter.editMode)
            // Meal type 2 is lunch and 3 is dinner. Any other value, null included, is shown as
            // breakfast with the green style.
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

            //我的申请
            val tvStatus = holder.getView<TextView>(R.id.tv_status)
           setStatusStyle(tvStatus, item.applyStatus)
            // A null applyStatus would style the badge as pending, but the badge is hidden then.
            holder.setGone(R.id.tv_status, item.applyStatus == null)

            val tvCancelStatus = holder.getView<TextView>(R.id.tv_cancel_state)
            setStatusStyle(tvCancelStatus, item.cancelStatus)
            holder.setGone(R.id.tv_cancel_state, item.cancelStatus == null)

            val iv = holder.getView<ImageView>(R.id.iv_select)
            // The state is set from the model on every bind, so a reused view does not keep the
            // previous row's enabled or selected state.
            iv.isEnabled = item.cancelStatus == 2 || item.cancelStatus == null
            iv.isSelected = item.isLocalSelect == true

        }
        /**
         * Maps 1 to approved (green), 2 to rejected (red), 3 to voided (gray), and anything else,
         * null included, to pending (yellow).
         */
        fun setStatusStyle(view: TextView, status: Int?){
            when (status) {
                1 -> {
                    view.text = "审核通过"
                    view.background = view.context.resources.getDrawable(R.drawable.bg_green_ff16)
                    view.setTextColor(view.context.getColor(R.color.color_green))
                }

                2 -> {
                    view.text = "驳回"
                    view.background = view.context.resources.getDrawable(R.drawable.bg_red_ff16)
                    view.setTextColor(view.context.getColor(R.color.color_red))
                }

                3 -> {
                    view.text = "作废"
                    view.background = view.context.resources.getDrawable(R.drawable.bg_gray_ff16)
                    view.setTextColor(view.context.getColor(R.color.color_gray_333))
                }
                else -> {
                    view.text = "待审核"
                    view.background = view.context.resources.getDrawable(R.drawable.bg_yellow_ff16)
                    view.setTextColor(view.context.getColor(R.color.color_yellow))
                }
            }
        }
    }

}
