/*
 * Lists table column titles, each with a toggle button whose selected state mirrors the item's
 * visible flag. DraggableModule lets the library reorder the rows by dragging. The button is
 * registered as a child click view in init, so taps on it go to the adapter's child click
 * listener.
 */
package com.lk.produce.function.contract.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.contract.entity.UserTableTitleItem
import com.chad.library.adapter.base.module.DraggableModule

class SortFilterAdapter : BaseQuickAdapter<UserTableTitleItem, BaseViewHolder>(R.layout.item_table_title_up_down), DraggableModule{

    init {
        addChildClickViewIds(R.id.item_table_title_img_bt)
    }

    override fun convert(holder: BaseViewHolder, item: UserTableTitleItem) {
        holder.setText(R.id.item_table_title_text, item.label)
        holder.getView<ImageView>(R.id.item_table_title_img_bt).isSelected = item.visible
    }
}
