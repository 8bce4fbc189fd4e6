/*
 * Binds notice records to paged list rows. Each row shows remark, content, creator and creation
 * time, plus an attachment icon when filePath is non-empty and a status badge chosen by type. Taps
 * on clRightBottom reach the host as child clicks.
 */
package com.lk.produce.function.logistics.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.NoticeEntity
import com.chad.library.adapter.base.module.LoadMoreModule

class NoticeAdapter :
    BaseQuickAdapter<NoticeEntity, BaseViewHolder>(R.layout.item_hos_notice), LoadMoreModule {

    init {
        addChildClickViewIds(R.id.clRightBottom)
    }

    override fun convert(holder: BaseViewHolder, item: NoticeEntity) {
        holder.getView<TextView>(R.id.tvName).text = item.remark
        holder.getView<TextView>(R.id.tvSchool).text = item.content
        holder.getView<TextView>(R.id.tvPublisher).text = item.creator
        holder.getView<TextView>(R.id.tvCreateDate).text = item.createTm
        holder.setGone(R.id.ivPdf, item.filePath.isNullOrEmpty())
        val status = holder.getView<TextView>(R.id.tvStatus)
        // Type 1 shows the pending label in blue and type 2 the already-read label in green; any
        // other type leaves the badge as the row last showed it.
        when (item.type) {
            1 -> {
                status.text = status.context.getString(R.string.pending)
                status.background =
                    status.context.resources.getDrawable(R.drawable.bg_notice_approving)
                // This blue is parsed from a literal colour string, while the other colours come
                // from resources.
                status.setTextColor(Color.parseColor("#1f84fc"))
            }

            2 -> {
                status.background =
                    status.context.resources.getDrawable(R.drawable.bg_notice_no_read)
                status.text = status.context.getString(R.string.already_read)
                status.setTextColor(status.context.getColor(R.color.common_green_text))
            }
        }


    }
}
