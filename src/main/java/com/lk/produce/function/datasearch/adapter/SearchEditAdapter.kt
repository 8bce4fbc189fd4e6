/*
 * Edits a draggable list of label groups, each with a title and a comma-joined label string shown
 * as chips in a wrapping flexbox list. Chips are added with the add button and removed by tapping
 * one. Both paths update the nested ComplieAdapter and rewrite LabelDto.label. Title edits are
 * written back by a watcher added once per holder, and clicks on the header are reported as child
 * clicks.
 */
package com.lk.produce.function.datasearch.adapter

import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.datasearch.entity.LabelDto
import com.chad.library.adapter.base.module.DraggableModule
import app.common2.SimpleTextWatcher
import app.common2.ViewBindings

class SearchEditAdapter : BaseQuickAdapter<LabelDto, BaseViewHolder>(R.layout.item_search_edit), DraggableModule {
    init {
        addChildClickViewIds(R.id.cl_header)
    }

    /**
     * A null or empty label gives an empty list. Otherwise the string is split on commas without
     * trimming, so "a, b" gives "a" and " b".
     */
    fun parseLabels(labelDto: LabelDto): List<String> {
        if (TextUtils.isEmpty(labelDto.label)) return ArrayList<String>()
        return labelDto.label?.split(",") ?: ArrayList<String>()
    }

    override fun convert(holder: BaseViewHolder, labelDto: LabelDto) {
        holder.getView<TextView>(R.id.tv_title)
            .setText(context.getString(R.string.dp_txt, holder.adapterPosition + 1))
        holder.getView<TextView>(R.id.et_title).setText(labelDto.title)

        val rv_labels = holder.getView<RecyclerView>(R.id.rv_labels)
        // The nested adapter is created once per holder; later binds only replace its items. Item
        // animations are turned off for this list.
        if (rv_labels.getAdapter() !is ComplieAdapter) {
            val layoutManager = FlexboxLayoutManager(context)
            layoutManager.setFlexDirection(FlexDirection.ROW)
            layoutManager.setFlexWrap(FlexWrap.WRAP)
            rv_labels.setLayoutManager(layoutManager)
            rv_labels.setItemAnimator(null)
            val complieAdapter = ComplieAdapter(this.context, parseLabels(labelDto))
            complieAdapter.setOnItemClickListener { position ->
                complieAdapter.removeItem(position)
                // The item is resolved from the holder's current position at click time, because
                // the holder may have been rebound to another item since creation.
                val item = getItemOrNull(holder.adapterPosition)
                if (item != null) {
                    val labels = parseLabels(item).toMutableList()
                    // The index is checked, so a chip position outside the stored labels changes
                    // nothing but still rejoins the string.
                    if (position in labels.indices) labels.removeAt(position)
                    item.label = labels.joinToString(",")
                }
            }
            rv_labels.setAdapter(complieAdapter)
        } else {
            val complieAdapter = rv_labels.getAdapter() as ComplieAdapter
            complieAdapter.replaceItems(parseLabels(labelDto))
        }
        // Blank input is ignored. Otherwise the trimmed text is added as a chip and appended to
        // the label string of the item bound at that time; the input field is left as is.
        ViewBindings.setSafeClickListener(holder.getView<View>(R.id.add), { v: View? ->
            val etTag = holder.getView<EditText>(R.id.et_tag)
            val tag = etTag.getText().trim()
            if (tag.isEmpty()) return@setSafeClickListener
            val complieAdapter = rv_labels.getAdapter() as ComplieAdapter
            complieAdapter.addItem(etTag.getText().trim().toString())
            val labels = parseLabels(labelDto).toMutableList()
            labels.add(tag.toString())
            labelDto.label = labels.joinToString(",")
        })
    }

    /**
     * The watcher is added here, not in convert, so each title field gets exactly one. Titles are
     * limited to 80 characters, with the tip view showing the limit. The setText call in convert
     * also fires the watcher, which writes the trimmed text to the item at the holder's current
     * position.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        ViewBindings.bindMaxLength(
            holder.getView<EditText>(R.id.et_title),
            80,
            holder.getView<TextView>(R.id.tip)
        )
        holder.getView<EditText>(R.id.et_title)
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    super.afterTextChanged(s)
                    val item = this@SearchEditAdapter.getItemOrNull(holder.getAdapterPosition())
                    if (item != null) {
                        item.title = s.toString().trim()
                    }
                }
            })
        return holder
    }
}
