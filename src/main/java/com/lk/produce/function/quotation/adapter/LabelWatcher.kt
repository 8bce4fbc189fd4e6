/*
 * Keeps an AgreementAdapter item's label in step with its EditText: after each change, the text is
 * stored in the DTO at the holder's current adapter position. Changes that arrive while the holder
 * has no position (-1) are dropped.
 */
package com.lk.produce.function.quotation.adapter

import android.text.Editable
import android.text.TextWatcher
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 协议标签，标签改变监听
 */
class LabelWatcher(val holder: BaseViewHolder, val adapter: AgreementAdapter) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(editable: Editable?) {
        if (holder.adapterPosition != -1) {
            val dto = adapter.getItem(holder.adapterPosition)
            dto.label = editable.toString()
        }
    }

}
