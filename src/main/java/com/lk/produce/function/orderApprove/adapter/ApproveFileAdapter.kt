/*
 * Binds each file entry of a shipment detail into a list row, showing one of two name fields and
 * coloring the name by whether its version matches the order's approved version. The optional
 * productOrder is fixed at construction and drives the coloring of every row. tvDelete is
 * registered for child clicks in init, but convert hides it in every row.
 */
package com.lk.produce.function.orderApprove.adapter

import com.lk.produce.R
import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.function.orderApprove.entity.ShipmentDetailDTO

class ApproveFileAdapter(val productOrder: ShipmentDetailDTO.PordDTO? = null) :
    BaseQuickAdapter<ShipmentDetailDTO.FileListDTO, BaseViewHolder>(R.layout.layout_approve_file_item) {
    init {
        addChildClickViewIds(R.id.tvDelete)
    }

    override fun convert(holder: BaseViewHolder, item: ShipmentDetailDTO.FileListDTO) {
        // Version coloring applies only when an order is given and its newVersion is 1. For
        // example, approveVersion 3 with fileVersion 3 gives cffffff, and fileVersion 2 gives
        // color_ccc. In every other case the name is color_ccc.
        if (productOrder != null && productOrder.newVersion==1) {
            holder.getView<TextView>(R.id.tvFileName).setTextColor(context.resources.getColor(
                if (productOrder.approveVersion== item.fileVersion) R.color.cffffff else R.color.color_ccc
            ))
        } else {
            holder.getView<TextView>(R.id.tvFileName)
                .setTextColor(context.resources.getColor(R.color.color_ccc))
        }

        // An empty or null fileUrl shows localFileUrl. Any non-empty fileUrl shows name instead.
        holder.getView<TextView>(R.id.tvFileName).text = if (TextUtils.isEmpty(item.fileUrl)) {
            item.localFileUrl
        } else {
            item.name
        }
        holder.setGone(R.id.tvDelete, true)
    }
}
