/*
 * Shows a tree of category filters as an indented checkbox list. convert binds each MultiItem: the
 * checkbox state comes from the CategoryDTO payload, an icon appears only on non-leaf nodes, the
 * title is followed by a smaller grey description, and left padding grows with depth.
 * onCreateViewHolder attaches one checked-change listener per holder. That listener writes the new
 * state back into the payload and reports it as an item-child click on the checkbox, so selection
 * logic lives in whoever registered that click listener.
 */
package com.lk.produce.function.searchnew.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.searchnew.entity.CategoryDTO
import tree.MultiItem

class CategoryAdapter : BaseQuickAdapter<MultiItem, BaseViewHolder>(R.layout.item_new_filter) {
    override fun convert(holder: BaseViewHolder, item: MultiItem) {
        val category = item.payload as? CategoryDTO
        val checkbox: CheckBox = holder.getView(R.id.filter_check_box)
        // Setting isChecked here also fires the listener from onCreateViewHolder; it returns early
        // because the payload already holds the same value.
        checkbox.isChecked = category?.isSelect ?: false
        holder.setVisible(R.id.imageview_is_item_child_path, !item.isLeaf)
        // The icon is only set for nodes that show it.
        if (!item.isLeaf) {
            holder.setImageResource(R.id.imageview_is_item_child_path, item.getIconRes())
        }
        val builder = SpannableStringBuilder(item.getTitle())
        // Description is appended after the title in a smaller grey font
        val description = SpannableString(" " + (category?.description ?: ""))
        description.setSpan(ForegroundColorSpan(Color.parseColor("#8e8e8e")), 0, description.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        description.setSpan(RelativeSizeSpan(0.8f), 0, description.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(description)
        holder.setText(R.id.text_filter_name, builder)
        // Example: at depth 2 the padding is f4 plus twice filter_indent_space, in pixels; depth 0
        // leaves just f4.
        holder.itemView.updatePadding(
            left = context.resources.getDimensionPixelSize(R.dimen.f4)
                    + context.resources.getDimensionPixelSize(R.dimen.filter_indent_space)
                    * item.depth()
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        val checkbox: CheckBox = holder.getView(R.id.filter_check_box)
        checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
            val item = this.data.elementAtOrNull(holder.absoluteAdapterPosition)
                ?: return@setOnCheckedChangeListener
            val payload = (item.payload as? CategoryDTO) ?: return@setOnCheckedChangeListener
            // Skipping unchanged values keeps rebinding in convert from producing a spurious
            // click.
            if (payload.isSelect == isChecked) return@setOnCheckedChangeListener
            payload.isSelect = isChecked
            // Only real user toggles reach here, after the payload is already updated.
            getOnItemChildClickListener()?.onItemChildClick(
                this,
                checkbox,
                holder.adapterPosition
            )
        }
        return holder
    }
}
