/*
 * Holds an editable list of task rows plus an add row, where each task row has a description and a
 * number of days. Text watchers are attached once, when a row's view holder is created. They write
 * edits straight back into the item at the holder's current position, so the data list stays
 * current without a save step.
 */
package com.lk.produce.function.arrangement.adapter

import android.text.Editable
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.EditText
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.arrangement.entity.WorkTaskItem
import app.common2.SimpleTextWatcher

class AddTaskAdapter() : BaseMultiItemQuickAdapter<WorkTaskItem, BaseViewHolder>() {

    companion object{
        /**
         * Description length cap; TaskDescWatcher truncates to it and shows the count against it.
         */
        const val maxLength = 250
    }
    init {
        addItemType(EditConsts.ADD_TYPE, R.layout.adapter_add_task_add)
        addItemType(EditConsts.NORMAL_TYPE, R.layout.adapter_add_task_content)
        addChildClickViewIds(R.id.iv_task_del, R.id.iv_add)
    }

    override fun convert(holder: BaseViewHolder, item: WorkTaskItem) {
        if (item.itemType == EditConsts.NORMAL_TYPE) {
            val text = holder.getView<EditText>(R.id.text)
            val days = holder.getView<EditText>(R.id.days)
            // These setText calls fire the watchers added in onCreateDefViewHolder, which write
            // the values back into the bound item.
            text.setText(item.taskDesc)
            days.setText(item.doDays?.toString())
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        if (viewType == EditConsts.NORMAL_TYPE) {
            val text = holder.getView<EditText>(R.id.text)
            text.addTextChangedListener(TaskDescWatcher(text, holder, this))
            val days = holder.getView<EditText>(R.id.days)
            days.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    // Trimmed text is parsed as a float: "3.5" stores 3.5, while unparsable or
                    // blank text stores null.
                    val text = s?.trim()?.toString()
                    if (!TextUtils.isEmpty(text)) {
                        (data.getOrNull(holder.adapterPosition))?.doDays = text!!.toFloatOrNull()
                    } else {
                        (data.getOrNull(holder.adapterPosition))?.doDays = null
                    }
                }
            })
        }
        return holder
    }
}
