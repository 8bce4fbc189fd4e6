/*
 * Binds each saved filter to a swipeable row showing its title, creator, creation date and a
 * colored type badge. The init block registers the body, edit and delete views for child clicks so
 * the activity's child-click listener receives them. Each holder gets a SwipeStateListener that
 * writes the open or closed state into the bound item's isSwipeOpen. convert reads that flag back,
 * so recycled rows show each item's own swipe state. LoadMoreModule supplies the loadMoreModule
 * the activity uses for paging.
 */
package com.lk.produce.function.keyword.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import com.lk.produce.widget.SwipeLayout
import com.chad.library.adapter.base.module.LoadMoreModule

class KeyWordAdapter : BaseQuickAdapter<ScheduleFilterResp, BaseViewHolder>(R.layout.item_search_key_word),
    LoadMoreModule {

    init {
        addChildClickViewIds(R.id.content, R.id.search_edit, R.id.order_delete)
    }

    /**
     * The listener is attached once per holder, not on every bind; it looks up the holder's
     * current position each time, so it follows rebinding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        val swipeLayout = holder.getViewOrNull<SwipeLayout>(R.id.item_swipe_layout)
        swipeLayout?.setSwipeListener(SwipeStateListener(holder, this))
        return holder
    }

    override fun convert(holder: BaseViewHolder, item: ScheduleFilterResp) {
        val swipeLayout = holder.getView<SwipeLayout>(R.id.item_swipe_layout)
        // Resets the swipe state from the item, so a recycled row does not keep the menu position
        // of the item it showed before.
        if (!item.isSwipeOpen) {
            swipeLayout.close(false)
        } else {
            swipeLayout.open(false)
        }
        holder.getView<TextView>(R.id.tv_search_title).text = item.title
        holder.getView<TextView>(R.id.creator_name).text = item.creator
        holder.getView<TextView>(R.id.create_date).text = item.createTm
        val tvOrderType = holder.getView<TextView>(R.id.tv_order_type)
        // searchType 1 gets the blue badge with business_type_1; any other value gets the green
        // badge with business_type_2.
        val isBusiness = item.searchType == 1
        if (isBusiness) {
            // mutate keeps the color change from reaching other views that share this drawable's
            // state; the cast needs a GradientDrawable background.
            val bgDrawable = tvOrderType.background.mutate() as GradientDrawable
            bgDrawable.setColor(Color.parseColor("#cee7fe"))
            tvOrderType.background = bgDrawable
            tvOrderType.setTextColor(Color.parseColor("#1f84fc"))
            tvOrderType.text = tvOrderType.context.getString(R.string.business_type_1)
        } else {
            val bgDrawable = tvOrderType.background.mutate() as GradientDrawable
            bgDrawable.setColor(Color.parseColor("#d9f0dc"))
            tvOrderType.background = bgDrawable
            tvOrderType.setTextColor(Color.parseColor("#36B63F"))
            tvOrderType.text = tvOrderType.context.getString(R.string.business_type_2)
        }
    }

    class SwipeStateListener(private val holder: BaseViewHolder, private val adapter: KeyWordAdapter) : SwipeLayout.SwipeListener {
        override fun onOpen(menuView: View) {
            super.onOpen(menuView)
            // Positions are NO_POSITION while a row is being removed or not yet bound, and
            // getOrNull covers an index that is out of range.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return
            adapter.data.getOrNull(holder.adapterPosition)?.isSwipeOpen = true
        }

        override fun onClose(menuView: View) {
            super.onClose(menuView)
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return
            adapter.data.getOrNull(holder.adapterPosition)?.isSwipeOpen = false
        }
    }
}
