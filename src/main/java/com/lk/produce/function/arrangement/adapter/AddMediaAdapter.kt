/*
 * Backs a draggable media grid that mixes an add tile with media tiles, each type using its own
 * layout. Media tiles load their picture with Glide, cropped and rounded. A tap on a media tile
 * opens it in VideoPlayActivity or through ImagePreview, as chosen by the selectable flag given at
 * construction. Add and delete views only report child clicks for the host to handle.
 */
package com.lk.produce.function.arrangement.adapter

import com.chad.library.adapter.base.listener.OnItemClickListener
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.core.base.video.VideoPlayActivity
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import com.chad.library.adapter.base.module.DraggableModule
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import p1.ImagePreview

class AddMediaAdapter(val selectable: Boolean = false) : BaseMultiItemQuickAdapter<WorkMsgFileItem, BaseViewHolder>(),DraggableModule {

    init {
        addItemType(EditConsts.ADD_TYPE, R.layout.adapter_add_media_add_item)
        addItemType(EditConsts.NORMAL_TYPE, R.layout.adapter_add_media_item)
        addChildClickViewIds(R.id.iv_media_add, R.id.iv_del, R.id.add_lay, R.id.image_delete_iv)
        // Only NORMAL_TYPE items react to a row tap; add tiles rely on their child click ids.
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
                val item = adapter.getItemOrNull(position) as? WorkMsgFileItem
                if (item == null) return
                if (item.localItemType == EditConsts.NORMAL_TYPE) {
                    // The remote url is preferred over localUrl, the same rule convert uses for
                    // loading, so a tap opens what the tile shows.
                    val url = if (!TextUtils.isEmpty(item.url)) item.url else item.localUrl
                    if (url == null) return
                    if (!TextUtils.isEmpty(url)) {
                        // When selectable is true the tile is played as a video; otherwise the url
                        // goes to ImagePreview.showImage together with the tapped cover view.
                        if (selectable){
                            VideoPlayActivity.start(
                                context = context,
                                url = url
                            )
                        } else {
                            ImagePreview.showImage(context, url, "", v.findViewById(R.id.iv_cover_gif),false)
                        }
                    }
                }
            }
        })
    }

    override fun convert(holder: BaseViewHolder, item: WorkMsgFileItem) {
        if (item.localItemType != EditConsts.ADD_TYPE) {
            Glide.with(context)
                .load(if (!TextUtils.isEmpty(item.url)) item.url else item.localUrl)
                .transform(
                    CenterCrop(),
                    RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.jmui_chat_select_message_share_radius))
                )
                .into(holder.getView<ImageView>(R.id.iv_cover_gif))
            // The play icon follows selectable, matching the tap behaviour set up in init.
            holder.getView<ImageView>(R.id.iv_play).visibility = if (selectable) View.VISIBLE else View.GONE
        }
    }
}
