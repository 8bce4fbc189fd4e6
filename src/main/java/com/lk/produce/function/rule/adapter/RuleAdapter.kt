/*
 * Binds each real rule entry to a row, showing the same fixed image through Glide and the entry's
 * title; LoadMoreModule adds load-more support.
 */
package com.lk.produce.function.rule.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.rule.entity.RuleEntity
import com.chad.library.adapter.base.module.LoadMoreModule

class RuleAdapter : BaseQuickAdapter<RuleEntity, BaseViewHolder>(2131427904), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: RuleEntity) {
        // Fake items return before any binding, so a recycled row keeps whatever it showed before.
        if (item.isFake) return
        val iv_icon = holder.getView<ImageView>(R.id.iv_icon)
        Glide.with(iv_icon)
            .load(2131165756)
            .into(iv_icon)

        holder.getView<TextView>(R.id.tv_name).text = item.title
    }

}
