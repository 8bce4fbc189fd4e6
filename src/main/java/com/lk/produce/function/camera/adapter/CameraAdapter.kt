/*
 * Binds static camera snapshots to list rows. convert shows the time part of each item's creation
 * timestamp, builds the snapshot URL and stores it in the image view's tag before loading it with
 * Glide. The click listener registered in init reads that tag back and opens it as a link, so a
 * row must be bound before its image click can do anything.
 */
package com.lk.produce.function.camera.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.camera.entity.CameraStaticResp
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import router.ActionRouter

class CameraAdapter() : BaseQuickAdapter<CameraStaticResp, BaseViewHolder>(R.layout.camera_item_camera_static_ui), LoadMoreModule {
    init {
        addChildClickViewIds(R.id.cameraImage)
        setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.cameraImage -> {
                        // The tag is only set in convert, so a tag that is not a String means the
                        // view was never bound and the click is ignored.
                        if (view.tag !is String)return
                        ActionRouter.openLink(context, view.tag as String, "", null, false)
                    }
                }
            }
        })
    }
    override fun convert(baseViewHolder: BaseViewHolder, item: CameraStaticResp) {
        // Splits on any run of whitespace and shows the second token, e.g. "day 08:15:00" gives
        // "08:15:00"; a value without whitespace, or a null createTm, passes null to setText.
        baseViewHolder.setText(R.id.timeView, item.createTm?.split("\\s+".toRegex())?.getOrNull(1))
        val imageView=baseViewHolder.getView<ImageView>(R.id.cameraImage)
        // The URL is a fixed base path plus imageUrl, and the same string is used by both the
        // Glide load and the click handler.
        imageView.tag="https://images.example/hkImage/${item.imageUrl}"
        Glide.with(imageView).load(imageView.tag).into(imageView)
    }
}
