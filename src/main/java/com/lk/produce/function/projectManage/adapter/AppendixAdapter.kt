/*
 * Lists attachment file names and opens the tapped file itself. The click listener is installed in
 * init, so each instance handles its own taps with no setup by the host.
 */
package com.lk.produce.function.projectManage.adapter

import com.chad.library.adapter.base.listener.OnItemClickListener
import files.FileOpener

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.projectManage.entity.FileListDTO

class AppendixAdapter : BaseQuickAdapter<FileListDTO, BaseViewHolder>(R.layout.item_appendix) {

    init {
        this.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
                val item = adapter.getItemOrNull(position) as? FileListDTO
                // Returns quietly when the position has no item or the item has no fileValue.
                // Otherwise the adapter's context is passed only if it is an Activity, else null.
                val transPath = item?.fileValue ?: return
                FileOpener.openFile(this@AppendixAdapter.context as? Activity, transPath)
            }
        })
    }
    override fun convert(holder: BaseViewHolder, item: FileListDTO) {
        holder.getView<TextView>(R.id.tv_dir_name).text = item.fileName
    }

}
