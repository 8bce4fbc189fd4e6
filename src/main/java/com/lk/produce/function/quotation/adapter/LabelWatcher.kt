package com.lk.produce.function.quotation.adapter

import android.text.Editable
import android.text.TextWatcher
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 协议标签，标签改变监听
 */
class LabelWatcher(val holder: BaseViewHolder, val adapter: AgreementAdapter) :
    TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    /**
     * The position is read at edit time, not stored, so a reused holder writes to the item it now
     * shows. At -1 the edit is dropped.
     */
    override fun afterTextChanged(editable: Editable?) {
        if (holder.adapterPosition != -1) {
            val dto = adapter.getItem(holder.adapterPosition)
            dto.label = editable.toString()
        }
    }

}
