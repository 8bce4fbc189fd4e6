/*
 * Binds a mixed list of camera entries to rows and handles two entity types that differ in field
 * names and in how status is encoded. Each row also holds a nested label list, filled from a
 * comma-separated label string and shown through LableItemAdapter. Taps reported for the label
 * list are forwarded to this adapter's own item click listener as clicks on the whole row. Taps on
 * a single label go to SearchKeywordClickListener, which posts a search event. The nested layout
 * manager and adapter are created the first time a row view is bound and reused when it is bound
 * again.
 */
package com.lk.produce.function.camera.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.HtmlTextHelper
import app.common2.RecyclerDividers
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.camera.entity.BaseCameraListEntity
import com.lk.produce.function.camera.entity.GoCameraEntity
import com.lk.produce.function.camera.entity.LiveCameraEntity
import com.lk.produce.function.datasearch.adapter.LableItemAdapter
import com.chad.library.adapter.base.module.LoadMoreModule

class CameraListAdapter : BaseQuickAdapter<BaseCameraListEntity, BaseViewHolder>(
    R.layout.camera_camera_list_item), LoadMoreModule {
    init {
        // Only registers the root container for child clicks; the handler for it has to be set on
        // this adapter by its owner.
        addChildClickViewIds(R.id.camera_root_container)
    }
    override fun convert(holder: BaseViewHolder, item: BaseCameraListEntity) {
        val labelListView=holder.getView<RecyclerView>(R.id.camera_label_list_view)
        // Stays null for any other BaseCameraListEntity subtype, which leads to an empty label
        // list below.
        var labels:String?=null
        when(item){
            is GoCameraEntity.DataDTO->{
                val tv=holder.getView<TextView>(R.id.tv_camera_title)
                HtmlTextHelper.setHtmlText(tv, item.hkTitle)
                val stateTv=holder.getView<TextView>(R.id.tv_camera_state)
                // For GoCameraEntity.DataDTO, status 0 shows online in green, and any other value
                // shows offline in red.
                stateTv.text=if (item.status==0) context.getString(R.string.camera_online) else context.getString(R.string.camera_offline)
                stateTv.setTextColor(context.resources.getColor(if (item.status==0)R.color.camera_green else R.color.camera_red))
                labels=item.hkLabel
            }
            is LiveCameraEntity->{
                val tv=holder.getView<TextView>(R.id.tv_camera_title)
                HtmlTextHelper.setHtmlText(tv, item.name)
                val stateTv=holder.getView<TextView>(R.id.tv_camera_state)
                // For LiveCameraEntity the Boolean status works the other way round: false shows
                // online in green, and true shows offline in red.
                stateTv.text=if (!item.status) context.getString(R.string.camera_online) else context.getString(R.string.camera_offline)
                stateTv.setTextColor(context.resources.getColor(if (item.status)R.color.camera_red else R.color.camera_green))
                labels=item.labels
            }
        }

        // The callback passes the view it gets to dispatchItemClick, so a click on the label list
        // reaches the adapter's item click listener with this row's holder.
        RecyclerDividers.bindClick(labelListView){
            dispatchItemClick(this, holder, it)
        }
        // A recycled row already has its LableItemAdapter, so only its data is replaced. "a,b"
        // becomes ["a","b"], and a null or empty string becomes an empty list.
        if (labelListView.adapter is LableItemAdapter){
            (labelListView.adapter as LableItemAdapter).setList(if (TextUtils.isEmpty(labels)) arrayListOf() else labels?.split(",")?.toMutableList() ?: arrayListOf())
        }else{
            // First bind of this row view: the layout manager and adapter are attached once here,
            // and later binds take the branch above.
            val manager = FlexboxLayoutManager(context)
            manager.setFlexDirection(0)
            manager.setFlexWrap(1)
            labelListView.layoutManager=manager
            val adapter=LableItemAdapter(if (TextUtils.isEmpty(labels)) arrayListOf() else labels?.split(",")?.toMutableList() ?: arrayListOf())
            // Each new label adapter gets its own listener, so a tap on a label posts a search
            // event and does not count as a row click.
            adapter.setOnItemClickListener(SearchKeywordClickListener())
            labelListView.adapter=adapter
        }
    }

    companion object {
        private fun dispatchItemClick(
            adapter: CameraListAdapter,
            holder: BaseViewHolder,
            view: View
        ) {
            // Reports the whole row view and the holder's adapter position, so listeners get the
            // same arguments they would for a plain row click.
            adapter.getOnItemClickListener()?.onItemClick(adapter, holder.itemView, holder.adapterPosition)
        }
    }
}
