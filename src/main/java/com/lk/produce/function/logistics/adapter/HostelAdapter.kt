/*
 * Binds lodging records to list rows. convert fills the person details, the check-in and check-out
 * dates, the creation time and the attachment icon, then picks a type badge and a status badge,
 * and finally calls addLocationTags to rebuild the building, floor, room and bed tags. Whether
 * checkOutType is null decides both badges: null means the check-in type and item.status are
 * shown, and otherwise a check-out badge and item.checkOutStatus. Paging comes from
 * LoadMoreModule, and taps on clRightBottom reach the host as child clicks.
 */
package com.lk.produce.function.logistics.adapter

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.HotelEntity
import com.chad.library.adapter.base.module.LoadMoreModule

class HostelAdapter :
    BaseQuickAdapter<HotelEntity, BaseViewHolder>(R.layout.item_hostel), LoadMoreModule {

    init {
        // Registering clRightBottom sends taps on it to the adapter's child click listener instead
        // of the row click listener.
        addChildClickViewIds(R.id.clRightBottom)
    }

    override fun convert(holder: BaseViewHolder, item: HotelEntity) {
        // Each user field is read with a null-safe call, so a record without a user shows empty
        // text instead of throwing.
        holder.getView<TextView>(R.id.tvName).text = item.user?.userName
        holder.getView<TextView>(R.id.tvCard).text = item.user?.userNumber
        holder.getView<TextView>(R.id.tvPosition).text = item.user?.position
        holder.getView<TextView>(R.id.tvCompany).text = item.user?.companyName
        holder.getView<TextView>(R.id.tvSection).text = item.user?.departMent
        holder.getView<TextView>(R.id.tvPhone).text = item.user?.userTel

        // Rows are recycled, so visibility is set in both directions on every bind; a null or
        // empty check-in time hides its whole line.
        holder.setGone(R.id.llCheckInTime, item.checkInTm.isNullOrEmpty())
        // Only the text before the first space is shown, so a date followed by a space and a time
        // shows just the date; a value with no space shows in full.
        holder.getView<TextView>(R.id.tvCheckInTime).text = item.checkInTm?.split(" ")?.get(0)
        holder.setGone(R.id.llCheckOutTime, item.checkOutTm.isNullOrEmpty())
        holder.getView<TextView>(R.id.tvCheckOutTime).text = item.checkOutTm?.split(" ")?.get(0)
        holder.getView<TextView>(R.id.tvCreateDate).text = item.createTm
        // The file icon appears only when filePath is non-empty.
        holder.setGone(R.id.ivPdf, item.filePath.isNullOrEmpty())

        val typeText = holder.getView<TextView>(R.id.tvType)
        if (item.checkOutType == null) {
            typeText.background =
                typeText.context.resources.getDrawable(R.drawable.bg_notice_approving)
            // Types 1, 2 and 3 each map to their own check-in label; any other type sets null
            // text, which a TextView shows as empty.
            typeText.text = when (item.type) {
                1 -> "常驻入住"
                2 -> "出差入住"
                3 -> "招待房入住"
                else -> null
            }
            typeText.setTextColor(typeText.context.getColor(R.color.color_3D52FF))
        } else {
            // A non-null checkOutType marks a check-out record, so the badge shows the fixed
            // check-out label in green whatever item.type holds.
            typeText.text = "退宿"
            typeText.background =
                typeText.context.resources.getDrawable(R.drawable.bg_notice_time_left)
            typeText.setTextColor(typeText.context.getColor(R.color.common_green_text))
        }


        val status = holder.getView<TextView>(R.id.tvStatus)
        // The code comes from status for check-in records and from checkOutStatus for check-out
        // records; 1, 2 and 3 get their own label and colour, and null or any other value falls to
        // the pending label.
        when (if (item.checkOutType == null) item.status else item.checkOutStatus) {

            1 -> {
                status.text = "审核通过"
                status.background =
                    status.context.resources.getDrawable(R.drawable.bg_notice_time_left)
                status.setTextColor(status.context.getColor(R.color.common_green_text))
            }

            2 -> {
                status.background =
                    status.context.resources.getDrawable(R.drawable.bg_notice_all)
                status.text = "驳回"
                status.setTextColor(status.context.getColor(R.color.color_FF7878))
            }

            3 -> {
                status.background =
                    status.context.resources.getDrawable(R.drawable.bg_notice_invalid)
                status.text = "作废"
                status.setTextColor(status.context.getColor(R.color.third_party_blue_text))
            }


            else -> {
                status.background =
                    status.context.resources.getDrawable(R.drawable.bg_notice_approving)
                status.text = "待审核"
                status.setTextColor(status.context.getColor(R.color.color_3D52FF))
            }

        }
        // context is the adapter's own context property, and both views are looked up again on
        // each bind.
        addLocationTags(
            context,
            item,
            holder.getView(R.id.tagLayout),
            holder.getView<LinearLayout>(R.id.layout)
        )
    }

    // Shows building, floor, room and bed as coloured tags; hides the row when all are empty.
    fun addLocationTags(
        context: Context,
        entity: HotelEntity,
        root: View,
        layout: LinearLayout
    ) {
        // Null parts become empty strings, and floor and room go through toString, so the list
        // always holds four strings in building, floor, room, bed order.
        val parts = listOf(
            entity.building ?: "",
            entity.floor?.toString() ?: "",
            entity.room?.toString() ?: "",
            entity.bed ?: ""
        )
        // The row shows when at least one part is non-empty; a record with only a bed stays
        // visible, while one with all four null is hidden and returns before the layout is
        // touched.
        root.visibility = if (parts.any { !TextUtils.isEmpty(it) }) View.VISIBLE else View.GONE
        if (root.visibility != View.VISIBLE) return
        // Old tags are removed first, because a recycled row would otherwise keep the tags of
        // earlier records.
        layout.removeAllViews()
        // One tag is made for each of the four parts, empty ones included, and its index picks the
        // colour scheme.
        parts.forEachIndexed { index, s ->
            val tag = TextView(context)
            tag.text = s
            tag.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.font_13)
            )
            // The tag is added before its params are read, because addView gives it LinearLayout
            // params, and the later cast depends on them.
            layout.addView(tag)
            when (index) {
                0 -> {
                    tag.background = context.resources.getDrawable(R.drawable.bg_notice_approving)
                    tag.setTextColor(context.getColor(R.color.color_3D52FF))
                }

                1 -> {
                    tag.background = context.resources.getDrawable(R.drawable.bg_notice_time_left)
                    tag.setTextColor(context.getColor(R.color.common_green_text))
                }

                2 -> {
                    tag.background = context.resources.getDrawable(R.drawable.bg_tag_room)
                    tag.setTextColor(context.getColor(R.color.tag_room_text))
                }

                else -> {
                    tag.background = context.resources.getDrawable(R.drawable.bg_notice_all)
                    tag.setTextColor(context.getColor(R.color.color_FF7878))
                }

            }
            val horizontalPadding = context.resources.getDimensionPixelSize(R.dimen.dp_14)
            val verticalPadding = context.resources.getDimensionPixelSize(R.dimen.dp_7)
            tag.setPadding(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding
            )
            val params = tag.layoutParams as LinearLayout.LayoutParams
            // Only tags after the first get a left margin, which spaces them apart without
            // indenting the first one.
            if (index != 0) {
                val leftMargin = context.resources.getDimensionPixelSize(R.dimen.dp_12)
                params.leftMargin = leftMargin
            }
            // Assigning the params back makes the view apply the new margin.
            tag.layoutParams = params
        }
    }
}
