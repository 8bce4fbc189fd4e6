/*
 * Shows a machine keyword list with two row kinds: itemType 1 uses the parent layout and itemType
 * 0 uses the child layout. Both kinds show nameZh. Only child rows also show a check mark driven
 * by isSelect. LoadMoreModule enables BaseQuickAdapter paging.
 */
package com.lk.produce.function.orderApprove.adapter

import com.lk.produce.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.function.orderApprove.entity.MachineKeyWordDTO
import com.chad.library.adapter.base.module.LoadMoreModule

class MachineKeyGroupAdapter :
    BaseMultiItemQuickAdapter<MachineKeyWordDTO.ItemsListDTO, BaseViewHolder>(),LoadMoreModule {

    init {
        //item type 1
        addItemType(1, R.layout.layout_machine_key_parent)
        //item type 0
        addItemType(0, R.layout.layout_machine_key_child)

    }

    override fun convert(holder: BaseViewHolder, item: MachineKeyWordDTO.ItemsListDTO) {
        val itemType = item.itemType
        if (itemType == 1){
            holder.setText(R.id.tvKeyName,item.nameZh)
        }else{
            holder.setText(R.id.tvKeyName, item.nameZh)

            // setVisible with false makes the flag invisible but keeps its space, so unselected
            // child rows stay the same width.
            holder.setVisible(R.id.tvCheckedFlag,item.isSelect)
        }

    }
}
