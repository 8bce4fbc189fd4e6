/*
 * Shows the part of each entry's module name after the first dash, so "A-B-C" shows "B"; a null
 * name or a name without a dash gives null text. isSelect drives the selected state.
 */
package com.lk.produce.function.datasearch.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.home.entity.DpEntity

class FileGradeAdapter protected constructor() : BaseQuickAdapter<DpEntity, BaseViewHolder>(0) {
    override fun convert(baseViewHolder: BaseViewHolder, dpEntity: DpEntity) {
        val textView = baseViewHolder.getView<TextView>(R.id.tv_file_grade)
        val moduleName: String? = dpEntity.moduleEntity?.moduleName?.split("-")?.getOrNull(1)
        textView.text = moduleName
        textView.setSelected(dpEntity.isSelect)
    }
}
