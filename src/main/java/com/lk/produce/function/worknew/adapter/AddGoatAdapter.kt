/*
 * Edits a draggable list of goals, key results or conclusions, where each entity's itemType picks
 * either an editable entry row or an add row. The row's hint and label depend on whether the
 * entity is a GoatListDTO, OKRResultListDTO or OKRConclusionListDTO. Each edit holder gets one
 * text watcher when it is created. The watcher caps the length, updates the counter and writes the
 * trimmed text into the entity at the holder's current position, so the data list always holds
 * what was typed.
 */
package com.lk.produce.function.worknew.adapter

import android.text.Editable
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import app.common2.SimpleTextWatcher

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.worknew.entity.BaseEntity
import com.lk.produce.function.worknew.entity.GoatListDTO
import com.lk.produce.function.worknew.entity.OKRConclusionListDTO
import com.lk.produce.function.worknew.entity.OKRResultListDTO

import com.chad.library.adapter.base.module.DraggableModule

class AddGoatAdapter : BaseMultiItemQuickAdapter<BaseEntity, BaseViewHolder>(), DraggableModule {

    companion object {
        const val MAX_TEXT_LENGTH = 1000
    }

    /**
     * Each entity's itemType must be one of these two types, or no layout matches. The delete and
     * add views reach the host through the child-click listener.
     */
    init {
        addItemType(EditConsts.ADD_TYPE, R.layout.item_arrangement_add_goat)
        addItemType(EditConsts.NORMAL_TYPE, R.layout.item_new_work_edit_goat)
        addChildClickViewIds(R.id.ccdItemDel, R.id.ccdItemAdd)
    }

    override fun convert(holder: BaseViewHolder, itemEntity: BaseEntity) {
        when (itemEntity.itemType) {
            EditConsts.NORMAL_TYPE -> {
                // The view is held as a TextView, so these assignments set plain text. They still
                // fire the watcher added in onCreateDefViewHolder, which writes the trimmed value
                // back into the entity.
                val etGoat: TextView = holder.getView<EditText>(R.id.etGoat)
                when (itemEntity) {
                    is GoatListDTO -> {
                        etGoat.hint = "请输入目标"
                        etGoat.text = itemEntity.objName
                    }
                    is OKRResultListDTO -> {
                        etGoat.hint = "请输入关键结果"
                        etGoat.text = itemEntity.keyResult
                    }
                    is OKRConclusionListDTO -> {
                        etGoat.hint = "请输入结论"
                        etGoat.text = itemEntity.conclusion
                    }
                }
            }
            EditConsts.ADD_TYPE -> {
                val tvAddGoat = holder.getView<TextView>(R.id.tvAddGoat)
                when (itemEntity) {
                    is GoatListDTO -> {
                        tvAddGoat.text = "新增目标"
                    }
                    is OKRResultListDTO -> {
                        tvAddGoat.text = "新增关键结果"
                    }
                    is OKRConclusionListDTO -> {
                        tvAddGoat.text = "新增结论"
                    }
                }
            }
        }
    }

    /**
     * Adding the watcher here rather than in convert keeps recycled holders from stacking several
     * watchers.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        if (viewType == EditConsts.NORMAL_TYPE) {
            val view = holder.getView<EditText>(R.id.etGoat)
            view.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    val textLength = s?.length ?: 0
                    // Example: pasting 1005 characters keeps the first 1000 and puts the cursor at
                    // the end. setText fires this watcher again with 1000 characters, and that
                    // second pass updates the counter and the entity.
                    if (textLength > MAX_TEXT_LENGTH) {
                        view.setText(s!!.subSequence(0, MAX_TEXT_LENGTH).toString())
                        view.setSelection(MAX_TEXT_LENGTH)
                        return
                    }
                    holder.getView<TextView>(R.id.tvTextLength).text = "${view.text.length}/$MAX_TEXT_LENGTH"
                    // adapterPosition is -1 while the holder has no position, so getOrNull returns
                    // null and the edit is not stored.
                    val position = holder.adapterPosition
                    val item = data.getOrNull(position)
                    if (item != null) {
                        if (item is OKRResultListDTO) {
                            item.keyResult = s?.trim()?.toString()
                        } else if (item is GoatListDTO) {
                            item.objName = s?.trim().toString()
                        } else if (item is OKRConclusionListDTO) {
                            item.conclusion = s?.trim().toString()
                        }
                    }
                }
            })
        }
        return holder
    }
}
