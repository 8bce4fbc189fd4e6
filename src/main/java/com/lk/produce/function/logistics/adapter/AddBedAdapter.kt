/*
 * Shows an editable list of dorm beds, plus rows of the add type that only show a fixed label.
 * convert fills each normal row from its bed entity. Three text watchers, attached once per view
 * holder in onCreateViewHolder, copy the issue items, bed name and bed type text back into the
 * entity at the holder's current position, so the entity list keeps what the user typed or picked.
 * The bed type is stored as a number on the entity and shown as a label, so the mapping in convert
 * and the one in BedTypeWatcher must be changed together.
 */
package com.lk.produce.function.logistics.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.logistics.entity.BuildDataDTO

class AddBedAdapter :
    BaseMultiItemQuickAdapter<BuildDataDTO.FloorDtoListDTO.DormRoomListDTO.DormBedListDTO, BaseViewHolder>(null) {
    init {
        addItemType(EditConsts.ADD_TYPE, R.layout.item_add_type_array)
        addItemType(EditConsts.NORMAL_TYPE, R.layout.item_add_bed)
        // Registers these views so that taps on them reach the child click listener set on this
        // adapter.
        addChildClickViewIds(R.id.drop, R.id.select_time, R.id.bed_name, R.id.bed_type, R.id.user_name)
    }

    override fun convert(holder: BaseViewHolder, item: BuildDataDTO.FloorDtoListDTO.DormRoomListDTO.DormBedListDTO) {
        when (item.itemType) {
            EditConsts.NORMAL_TYPE -> {
                holder.setText(R.id.bed_name, item.bedName)
                holder.setText(R.id.user_name, item.user?.userName)
                // Uses the linked dormApply's issue items first, and falls back to the bed's own
                // field when dormApply or its value is null.
                holder.setText(R.id.issue_items, item.dormApply?.issueItems ?: item.issueItems)
                holder.getView<TextView>(R.id.bed_type).let { view ->
                    view.text = when (item.type) {
                        //床位类型 1在编人员 2出差人员 3客户 4客户租赁
                        1 -> "在编人员"
                        2 -> "出差人员"
                        3 -> "客户"
                        else -> "客户租赁"
                    }
                }
            }
            EditConsts.ADD_TYPE -> holder.getView<TextView>(R.id.add_text).text = "添加"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // Attaching the watchers once per holder, not in convert, keeps a recycled holder from
        // piling up listeners. The watchers find their entity by position when the text changes,
        // not by a captured item.
        if (viewType == EditConsts.NORMAL_TYPE) {
            holder.getView<EditText>(R.id.issue_items)
                .addTextChangedListener(IssueItemsWatcher(holder, this))
            holder.getView<TextView>(R.id.bed_name).addTextChangedListener(BedNameWatcher(holder, this))
            holder.getView<TextView>(R.id.bed_type).addTextChangedListener(BedTypeWatcher(holder, this))
        }
        return holder
    }

    class IssueItemsWatcher(val holder: BaseViewHolder, val adapter: AddBedAdapter) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // A holder that is being removed or is not laid out has no position, so the change is
            // dropped rather than calling getItem with -1.
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                adapter.getItem(holder.adapterPosition).issueItems = s.toString()
                // The same text also goes into dormApply, because convert reads that value first
                // and would otherwise show the old text after a rebind.
                adapter.getItem(holder.adapterPosition).dormApply?.let {
                    it.issueItems = s.toString()
                }
            }
        }
    }

    class BedNameWatcher(val holder: BaseViewHolder, val adapter: AddBedAdapter) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                adapter.getItem(holder.adapterPosition).bedName = s.toString()
            }
        }
    }

    class BedTypeWatcher(val holder: BaseViewHolder, val adapter: AddBedAdapter) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {

            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                val type = s.toString()
                val entity = adapter.getItem(holder.adapterPosition)
                // This is the inverse of the label mapping in convert. Any text that matches none
                // of the three labels becomes type 1.
                entity.type = when (type) {
                    "出差人员" -> 2
                    "客户" -> 3
                    "客户租赁" -> 4
                    else -> 1
                }
            }

        }


    }
}
