/*
 * Handles a tap on one goat row inside a project card of SelectProjectAdapter, first forwarding it
 * to that adapter's listener. What follows depends on the adapter's mode. Mode 0 stops there, mode
 * 1 keeps a single selection across every project, and any other mode just toggles the tapped
 * goat.
 */
package com.lk.produce.function.arrangement.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.function.arrangement.entity.SelectGoatResp
import com.chad.library.adapter.base.listener.OnItemClickListener

// 点击回调
class GoatSelectListener(
    private val resp: SelectGoatResp,
    private val projectAdapter: SelectProjectAdapter
) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        resp.goatResps ?: return
        val goatResp = resp.goatResps.getOrNull(position) ?: return
        projectAdapter.listener?.onItemClick(adapter, view, position)
        // Mode 0 returns before the toggle, so taps never change isSelected in that mode.
        when (projectAdapter.mode) {
            0 -> return
            1 -> {
                // Goats in other projects are cleared, and each project row that had a selection is
                // notified. Their lists are rebuilt from objs when those rows rebind.
                projectAdapter.data.forEachIndexed { index,project ->
                    if (project.item != resp.item) {
                        var changed = false
                        project.goatResps.forEachIndexed { _, otherGoat ->
                            if (otherGoat.obj.isSelected) changed = true
                            otherGoat.obj.isSelected = false
                        }
                        // The row index is shifted by headerLayoutCount because notifyItemChanged
                        // takes adapter positions that include headers.
                        if (changed) projectAdapter.notifyItemChanged(index + projectAdapter.headerLayoutCount)
                    }
                }
                // 判断当前操作是否单选
                resp.goatResps.forEachIndexed { index,goat ->
                    if (index != position && goat.obj.isSelected) {
                        goat.obj.isSelected = false
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }

        // In mode 1, tapping a goat that is already selected clears the others first and is then
        // toggled off here, so nothing stays selected.
        goatResp.obj.isSelected = !goatResp.obj.isSelected
        adapter.notifyItemChanged(position)
    }
}
