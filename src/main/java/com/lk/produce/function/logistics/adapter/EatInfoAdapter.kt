/*
 * Binds one meal-application row per item: the applicant's fields, an operation badge chosen by
 * apply.type, the meal count, and a nested list of the item's meals. The nested RecyclerView gets
 * its layout manager, spacing and EatNumAdapter the first time a view is bound. Later binds of a
 * recycled view reuse that adapter and only swap its data. The item's own date, meal type, status
 * and id are packed into one LocalDayMealDTO inside localDayMealList, which EatNumAdapter shows as
 * a single day with one time tag.
 */
package com.lk.produce.function.logistics.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.EatEntity
import com.lk.produce.function.logistics.entity.EatInfoEntity
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * Supports paged loading through LoadMoreModule; each row is drawn from layout item_eat_info.
 */
class EatInfoAdapter : BaseQuickAdapter<EatInfoEntity.EatInfoDTO, BaseViewHolder>(
    R.layout.item_eat_info
), LoadMoreModule {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: EatInfoEntity.EatInfoDTO) {
        holder.getView<TextView>(R.id.tv_person_name).text = item.user?.userName
        val tvOperate = holder.getView<TextView>(R.id.tv_operate_type)
        // Only types 1 and 2 set the badge: 1 shows the add label in green, 2 shows the cancel
        // label in red.
        when (item.apply.type) {
            1 -> {
                tvOperate.text = tvOperate.context.getString(R.string.add)
                tvOperate.background = tvOperate.context.resources.getDrawable(R.drawable.bg_green_ff16)
                tvOperate.setTextColor(tvOperate.context.getColor(R.color.color_green))
            }

            2 -> {
                tvOperate.text = tvOperate.context.getString(R.string.cancel)
                tvOperate.background = tvOperate.context.resources.getDrawable(R.drawable.bg_red_ff16)
                tvOperate.setTextColor(tvOperate.context.getColor(R.color.color_red))
            }
        }

        holder.getView<TextView>(R.id.tv_number).text = item.user?.userNumber
        holder.getView<TextView>(R.id.tv_company).text = item.user?.companyName
        holder.getView<TextView>(R.id.tv_department).text = item.user?.departMent
        // A null mealNumber is shown as zero, so the text reads "0人".
        holder.getView<TextView>(R.id.tv_work_order_num).text = "${item.apply.mealNumber?:0}人"
        val list = holder.getView<RecyclerView>(R.id.rv_eat)
        // The nested adapter type marks whether this view was set up before, so the decoration is
        // added once and not stacked on every rebind.
        if (list.adapter !is EatNumAdapter) {
            list.layoutManager = LinearLayoutManager(context)
            val space = context.resources.getDimensionPixelSize(R.dimen.space_10)
            list.addItemDecoration(LinearItemDecoration(0, space, 0, 0, false))
            val adapter = EatNumAdapter()
            list.adapter = adapter
            // Wrap this item's single meal as one day's entry for the nested list
            item.localDayMealList = arrayListOf()
            item.localDayMealList?.add(EatEntity.LocalDayMealDTO().apply {
                this.mealDate = item.mealDate
                this.datas = arrayListOf<EatEntity.MealListDTO>().apply {
                    this.add(EatEntity.MealListDTO().apply {
                        this.mealType = item.mealType
                        this.status = item.status
                        this.id = item.id
                    })
                }
            })
            // The list just built holds exactly one day with one meal.
            adapter.setList(item.localDayMealList?: arrayListOf())
        } else {
            // On a reused view the list is built only when the item has none yet, so a list
            // already stored on the item is shown as it is.
            if (item.localDayMealList == null){
                item.localDayMealList = arrayListOf()
                item.localDayMealList?.add(EatEntity.LocalDayMealDTO().apply {
                    this.mealDate = item.mealDate
                    this.datas = arrayListOf<EatEntity.MealListDTO>().apply {
                        this.add(EatEntity.MealListDTO().apply {
                            this.mealType = item.mealType
                            this.status = item.status
                            this.id = item.id
                        })
                    }
                })
            }
            (list.adapter as EatNumAdapter).setList(item.localDayMealList?: arrayListOf())
        }
    }


}
