/*
 * Renders each LabelDto as a titled card whose comma-separated label string becomes a wrapping row
 * of chips in a nested RecyclerView. The nested adapter is created once for each view holder and
 * afterwards only refilled with setList, so rebinding a recycled row does not rebuild its layout
 * manager. Tapping a chip posts a SearchRefreshEvent on the default EventBus carrying the chip
 * text, and whatever subscribes to that event runs the search.
 */
package com.lk.produce.function.datasearch.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.datasearch.entity.LabelDto
import com.lk.produce.function.datasearch.entity.SearchRefreshEvent
import app.common.HtmlTextHelper
import com.chad.library.adapter.base.listener.OnItemClickListener

class SearchLabelCategoryAdapter @JvmOverloads constructor(
    var showDeleteIcon: Boolean = true
) : BaseQuickAdapter<LabelDto, BaseViewHolder>(R.layout.search_preview_label_item) {
    override fun convert(holder: BaseViewHolder, item: LabelDto) {
        holder.getView<View>(R.id.delete_iv).visibility = if (showDeleteIcon) View.VISIBLE else View.GONE
        holder.getView<TextView>(R.id.title_tv).text = item.title
        val lableRv = holder.getView<RecyclerView>(R.id.lable_rv)
        // A holder bound for the first time has no LableItemAdapter yet; recycled holders already
        // have one and take the else branch.
        if (lableRv.getAdapter() !is LableItemAdapter) {
            val flexboxLayoutManager = FlexboxLayoutManager(context)
            // 0 and 1 are the Flexbox row-direction and wrap values, so chips flow left to right
            // and wrap onto new lines.
            flexboxLayoutManager.setFlexDirection(0)
            flexboxLayoutManager.setFlexWrap(1)
            lableRv.setLayoutManager(flexboxLayoutManager)
            // An empty or null label yields an empty list, while "a,b" yields two chips.
            val labelList: MutableList<String> =
                if (TextUtils.isEmpty(item.label)) ArrayList<String>() else
                    item.label?.split(",")?.toMutableList() ?: ArrayList<String>()
            val lableAdapter: BaseQuickAdapter<String, BaseViewHolder> = LableItemAdapter(labelList)
            lableAdapter.setOnItemClickListener(LabelItemClickListener())
            lableRv.setAdapter(lableAdapter)
        } else {
            val labelList: MutableList<String> =
                if (TextUtils.isEmpty(item.label)) ArrayList<String>() else
                    item.label?.split(",")?.toMutableList() ?: ArrayList<String>()
            val adapter = lableRv.getAdapter() as LableItemAdapter
            adapter.setList(labelList)
        }
    }

    class LabelItemClickListener: OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // A position that no longer has an item returns without posting an event.
            val item = adapter.getItemOrNull(position) ?: return
            val refreshEvent = SearchRefreshEvent()
            // A non-String item reaches stripRedTags as null.
            refreshEvent.keyWord = HtmlTextHelper.stripRedTags(item as? String)
            EventBus.getDefault().post(refreshEvent)
        }
    }
}
