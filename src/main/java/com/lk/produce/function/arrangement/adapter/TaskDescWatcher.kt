/*
 * Caps a task description at the adapter's maximum length, updates its character counter and
 * stores the trimmed text into the row's item.
 */
package com.lk.produce.function.arrangement.adapter

import android.text.Editable
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import app.common2.SimpleTextWatcher

class TaskDescWatcher(private val text: EditText, private val holder: BaseViewHolder,private val adapter: AddTaskAdapter) :
    SimpleTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        super.afterTextChanged(s)
        val length = s?.length ?: 0
        val max = AddTaskAdapter.maxLength
        if (length > max) {
            // 手动截断
            val newText = s!!.subSequence(0, max).toString()
            // setText reruns this watcher with exactly max characters, so it stops there; pasting
            // 260 characters leaves 250.
            text.setText(newText)
            text.setSelection(max) // 把光标移到限制后
        }
        // This reads text.text rather than s, so the count reflects any truncation.
        holder.getView<TextView>(R.id.number).text =  "${text.text.length}/$max"

        (adapter.data.getOrNull(holder.adapterPosition))?.taskDesc = text.text?.trim()?.toString()
    }
}
