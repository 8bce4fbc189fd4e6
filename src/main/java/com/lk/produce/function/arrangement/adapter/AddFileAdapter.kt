/*
 * Binds each attached-file row to a single name label, with its delete icon registered for child
 * clicks.
 */
package com.lk.produce.function.arrangement.adapter

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem

class AddFileAdapter : BaseQuickAdapter<WorkMsgFileItem, BaseViewHolder>(R.layout.adapter_add_fie_item) {
    init {
        addChildClickViewIds(R.id.iv_file_del)
    }

    override fun convert(holder: BaseViewHolder, item: WorkMsgFileItem) {
        val tv = holder.getView<TextView>(R.id.tv_name)

        // A non-empty url wins over localUrl, so an uploaded file shows its remote address and a
        // pending one its local path.
        tv.text = if (!TextUtils.isEmpty(item.url)) item.url  else item.localUrl
    }
}
