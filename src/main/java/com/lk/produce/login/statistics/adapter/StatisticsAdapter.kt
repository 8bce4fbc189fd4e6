/*
 * Binds each StaticsEntity to a statistics row showing the user name, login count, department name
 * and company name. It also implements the library's LoadMoreModule to give the adapter load-more
 * support.
 */
package com.lk.produce.login.statistics.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.login.entity.StaticsEntity
import com.chad.library.adapter.base.module.LoadMoreModule

class StatisticsAdapter : BaseQuickAdapter<StaticsEntity, BaseViewHolder>(R.layout.itme_statistics_layout), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: StaticsEntity) {
        holder.setText(R.id.item_tv_user, item.name)
        // Converted to a String because setText with an Int argument would treat it as a string
        // resource id.
        holder.setText(R.id.item_tv_number, item.count.toString())
        holder.setText(R.id.item_tv_depart_name, item.deptName)
        holder.setText(R.id.item_tv_company_name, item.companyName)
    }
}
