/*
 * Binds each FileUploadEntity to a file_upload_item row in a BaseQuickAdapter list that has
 * load-more support. convert parses the entity's filePath as a Uri and fills the row's text views
 * from the path segments. It shows a video or file badge based on the type field, puts createTm in
 * fetching_shop_name, and shows select_iv only while isSelect is true.
 */
package com.lk.produce.function.fileupload.adapter

import android.net.Uri
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.fileupload.entity.FileUploadEntity
import com.chad.library.adapter.base.module.LoadMoreModule

class FileUploadAdapter : BaseQuickAdapter<FileUploadEntity, BaseViewHolder>(R.layout.file_upload_item),
    LoadMoreModule {
    init {
        addChildClickViewIds(2131233026)
    }

    override fun convert(holder: BaseViewHolder, item: FileUploadEntity) {
        // uri stays null if parsing fails, so every text below that is built from path segments
        // becomes null instead of crashing the bind.
        var uri: Uri? = null
        try {
            uri = Uri.parse(item.filePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val stageTv = holder.getView<TextView>(R.id.fetching_stage_tv)
        // Only type 2 gets the video badge; any other value, and a null type, get the same file
        // badge.
        item.type?.let {
            if (it == 2) {
                //视频
                stageTv.setBackgroundResource(R.drawable.rect_radius1_bg)
                stageTv.setTextColor(stageTv.context.resources.getColor(R.color.primaryColor))
                stageTv.text = "视频"
            } else {
                stageTv.setBackgroundResource(R.drawable.rect_radius2_bg)
                stageTv.setTextColor(stageTv.context.resources.getColor(R.color.handle_4))
                stageTv.text = "文件"
            }
        } ?: let {
            stageTv.setBackgroundResource(R.drawable.rect_radius2_bg)
            stageTv.setTextColor(stageTv.context.resources.getColor(R.color.handle_4))
            stageTv.text = "文件"
        }

        // For a filePath of "/share/docs/x.pdf" the path segments are share, docs and x.pdf, so
        // this view shows x.pdf and the two tags below show share and docs; getOrNull leaves a tag
        // empty when the path is shorter.
        holder.getView<TextView>(R.id.fetching_no_tv).text = uri?.lastPathSegment
        val fileTag1Tv = holder.getView<TextView>(R.id.file_tag_1_tv)
        fileTag1Tv.text = uri?.pathSegments?.getOrNull(0)

        val fileTag2Tv = holder.getView<TextView>(R.id.goods_tv)
        fileTag2Tv.text = uri?.pathSegments?.getOrNull(1)
        holder.getView<TextView>(R.id.fetching_shop_name).text = item.createTm
        holder.getView<View>(R.id.select_iv).visibility = if (item.isSelect) View.VISIBLE else View.GONE
    }
}
