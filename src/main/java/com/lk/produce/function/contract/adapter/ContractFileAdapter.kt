/*
 * Binds one contract file to a list row: title, sent state, type, file name, creator and modifier
 * stamps and description, with a tap on the file name opening the file through FileOpener.
 */
package com.lk.produce.function.contract.adapter

import android.app.Activity
import android.net.Uri
import android.view.View
import app.common2.setSafeClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.contract.entity.ContractFileDTO
import files.FileOpener
import com.chad.library.adapter.base.module.LoadMoreModule

class ContractFileAdapter : BaseQuickAdapter<ContractFileDTO, BaseViewHolder>(R.layout.item_contract_file),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ContractFileDTO) {
        holder.setText(R.id.titleTV, item.title)

        // Any nonzero sent counts as sent, so sent = 2 shows the sent label in color_blue2, and
        // only 0 shows the unsent label in color_red2.
        holder.setText(R.id.isSentTV, if (item.sent != 0) "已发送" else "未发送")
        holder.setTextColor(
            R.id.isSentTV,
            context.resources.getColor(
                if (item.sent != 0)
                    R.color.color_blue2
                else
                    R.color.color_red2
            )
        )

        holder.setText(R.id.typeTV, item.fileTypeZh)

        // An exception from parsing the path or wiring the click is printed and swallowed, so the
        // creator, date and description fields below are still bound.
        try {
            // Only the last path segment is shown, e.g. /files/contract.pdf shows contract.pdf.
            holder.setText(R.id.pathTV, Uri.parse(item.path).lastPathSegment)
            holder.getView<View>(R.id.pathTV).setSafeClickListener {
                FileOpener.openFile(context as? Activity, item.path, title = item.title)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.setText(R.id.creatorTV, item.creator)
        holder.setText(R.id.createdAtTV, item.createdAt)
        holder.setText(R.id.modifierTV, item.modifier)
        holder.setText(R.id.modifiedAtTV, item.updatedAt)

        holder.setText(R.id.describeTV, item.description)
    }
}
