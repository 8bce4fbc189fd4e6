/*
 * Binds one dorm room per row: a title joined from building name, floor and room number, the
 * capacity, the creator, and a nested list of the room's beds drawn by BedInfoAdapter. A tap on
 * the nested list posts a BedManageClickEvent with the room on the default EventBus.
 * LoadMoreModule adds paging support to the list.
 */
package com.lk.produce.function.logistics.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.BedManageEntity
import com.lk.produce.function.logistics.event.BedManageClickEvent
import com.chad.library.adapter.base.module.LoadMoreModule
import app.common2.OnRangeActionClick

/**
 * 宿管-床位管理
 */
class BedManageAdapter :
    BaseQuickAdapter<BedManageEntity, BaseViewHolder>(R.layout.item_bed_manage), LoadMoreModule {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: BedManageEntity) {
        holder.getView<TextView>(R.id.align_x)
            .text = item.ssLogisticsManagerDormBuilding.name + " - " + item.ssLogisticsManagerDormFloor.floor + " - " + item.roomNumber
        holder.getView<TextView>(R.id.capacity).text = item.capacity.toString()
        holder.getView<TextView>(R.id.receive_user).text = item.creator
        val recyclerView = holder.getView<RecyclerView>(R.id.bed_info)
        // The layout manager, spacing decoration and tap handler are set up only on a holder's
        // first bind. Adding the decoration on every rebind would stack the spacing.
        if (recyclerView.adapter is BedInfoAdapter) {
            (recyclerView.adapter as BedInfoAdapter).setList(item.dormBedList ?: arrayListOf())
        } else {
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.addItemDecoration(
                LinearItemDecoration(
                    0, context.resources.getDimensionPixelSize(
                        R.dimen.dp_25
                    ), 0, 0, false
                )
            )
            val adapter = BedInfoAdapter()
            recyclerView.adapter = adapter
            adapter.setList(item.dormBedList)
            recyclerView.OnRangeActionClick {
                EventBus.getDefault().post(BedManageClickEvent().also {
                    // The position is read when the tap happens, so a recycled holder reports the
                    // room it shows now.
                    it.entity = this.getItem(holder.adapterPosition)
                })
            }
        }

    }

}
