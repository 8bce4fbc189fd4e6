/*
 * Provides the item-click listener that ContractFileFragment installs on its file adapter, where
 * onItemClick takes no action.
 */
package com.lk.produce.function.contract.fragment

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class ContractFileItemClickListener : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
        // clicks on contract files are ignored
    }
}
