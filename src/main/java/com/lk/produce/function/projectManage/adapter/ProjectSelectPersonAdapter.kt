/*
 * Binds selectable person rows for either SelectPersonEntity or ProjectParticipantsEntity. The
 * check state is stored on each item in localIsSelect, so it survives view recycling. Two flags
 * set by the host pick the mode: multiSelect shows the iv_select marker and hides tv_current, and
 * isCheckable shows or hides the checkbox. Taps on tv_item_switch_person go to the child click
 * listener.
 */
package com.lk.produce.function.projectManage.adapter

import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.projectManage.entity.BaseProjectPerson
import com.lk.produce.function.projectManage.entity.ProjectParticipantsEntity
import com.lk.produce.function.projectManage.entity.SelectPersonEntity

import com.chad.library.adapter.base.module.LoadMoreModule

class ProjectSelectPersonAdapter :
    BaseQuickAdapter<BaseProjectPerson, BaseViewHolder>(R.layout.item_project_select_person), LoadMoreModule {
    var multiSelect = false

    var isCheckable = false

    init {
        addChildClickViewIds(
            R.id.tv_item_switch_person
        )
    }

    override fun convert(helper: BaseViewHolder, item: BaseProjectPerson) {
        // The listener is replaced before isChecked is set. This way, restoring this item's state
        // cannot fire a recycled view's old listener and write into the previously bound item.
        helper.getView<CheckBox>(R.id.cx_select)
            .setOnCheckedChangeListener { _, isSelect ->
                item.localIsSelect = isSelect
            }
        helper.getView<CheckBox>(R.id.cx_select).isChecked = item.localIsSelect
        when (item) {
            is SelectPersonEntity -> {
                helper.getView<TextView>(R.id.tv_person_name).text=item.userName
            }
            is ProjectParticipantsEntity ->{
                helper.getView<TextView>(R.id.tv_person_name).text=item.name
                // Participants with status 1 get the active style and started text. Status 2 gets
                // the done style and text.
                when (item.status) {
                    1 -> {
                        val textView = helper.getView<TextView>(R.id.tv_item_switch_person)
                        textView.setBackgroundResource(R.drawable.bg_project_state_act)
                        textView.text = textView.context.getString(R.string.started)
                        textView.setTextColor(Color.parseColor("#1f84fc"))

                    }
                    2 -> {
                        val textView = helper.getView<TextView>(R.id.tv_item_switch_person)
                        textView.setBackgroundResource(R.drawable.bg_project_state_done)
                        textView.text = textView.context.getString(R.string.done)
                        textView.setTextColor(Color.parseColor("#36B63F"))
                    }
                }
            }
        }
        // In single-select mode, tv_current appears only for an item whose localIsSelect is true.
        helper.getView<View>(R.id.tv_current).visibility =
            if (multiSelect) View.GONE else if (item.localIsSelect) View.VISIBLE else View.GONE
        helper.getView<View>(R.id.iv_select).visibility = if (multiSelect) View.VISIBLE else View.GONE
        helper.getView<View>(R.id.cx_select).visibility = if (isCheckable) View.VISIBLE else View.GONE
    }
}
