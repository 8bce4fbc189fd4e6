/*
 * Shows each AgreentDTO label in an editable row and reports taps on the delete view through the
 * child-click listener. Each non-footer holder gets one LabelWatcher when it is created. The
 * watcher writes typed text back into the item at the holder's current position, so the data list
 * follows what the user types.
 */
package com.lk.produce.function.quotation.adapter

import android.view.ViewGroup
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.quotation.entity.AgreentDTO

/**
 * 协议标签adapter
 */
class AgreementAdapter(datas: MutableList<AgreentDTO>) :
    BaseQuickAdapter<AgreentDTO, BaseViewHolder>(R.layout.item_agreent_edit, datas) {


    init {
        addChildClickViewIds(R.id.tvDel)
    }


    override fun convert(holder: BaseViewHolder, item: AgreentDTO) {
        holder.setText(R.id.etTitle, item.label)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // footer holders get no text watcher
        if (viewType != BaseQuickAdapter.FOOTER_VIEW) {
            val et = holder.getView<EditText>(R.id.etTitle)
            // The watcher is attached here, not in convert, so that recycled holders don't collect
            // a second watcher each time they are rebound.
            et.addTextChangedListener(LabelWatcher(holder, this))
        }
        return holder
    }


}
