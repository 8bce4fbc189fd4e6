/*
 * Binds one quotation file per row, showing the machine name, file name, component name and
 * tonnage. Tonnage is turned into text with toString, and a null tonnage shows as an empty string.
 */
package com.lk.produce.function.quotation.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.quotation.entity.QuotationFileDTO

class FileAdapter : BaseQuickAdapter<QuotationFileDTO, BaseViewHolder>(R.layout.item_file) {

    override fun convert(holder: BaseViewHolder, item: QuotationFileDTO) {
        holder.setText(R.id.tvProductName, item.machineName)
        holder.setText(R.id.tvTonnage, item.tonnage?.toString() ?: "")
        holder.setText(R.id.tvFileName, item.fileName)
        holder.setText(R.id.tvCategory, item.componentName)
    }
}
