/*
 * Binds a two-type person list: rows using the normal layout show a person's name, and rows of the
 * add type get their own layout with no data bound. Taps on the delete icon are passed to the
 * child click listener the host sets.
 */
package com.lk.produce.function.projectManage.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.bean.UserInfoDTO
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.projectManage.entity.ProjectParticipantsEntity
import com.lk.produce.function.projectManage.entity.SelectPersonEntity

class AddProjectPersonAdapter : BaseMultiItemQuickAdapter<UserInfoDTO, BaseViewHolder>() {
    init {
        addItemType(EditConsts.NORMAL_TYPE, R.layout.item_add_project_person)
        addItemType(EditConsts.ADD_TYPE, R.layout.item_add_project_person_add)
        this.addChildClickViewIds(R.id.iv_del)
    }


    override fun convert(helper: BaseViewHolder, item: UserInfoDTO) {
       // Only items whose type is 0 get a name. ProjectParticipantsEntity supplies name, while
       // every other UserInfoDTO, SelectPersonEntity included, supplies userName.
       when(item.type){
           0->{
               if(item is ProjectParticipantsEntity){
                   helper.getView<TextView>(R.id.tv_item)
                       .text = item.name
               }else if (item is SelectPersonEntity){
                   helper.getView<TextView>(R.id.tv_item)
                       .text = item.userName
               }else{
                   helper.getView<TextView>(R.id.tv_item)
                       .text = item.userName
               }

           }
       }

    }
}
