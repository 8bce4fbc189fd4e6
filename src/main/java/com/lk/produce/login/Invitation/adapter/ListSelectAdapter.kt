/*
 * Binds each row of a selectable list of roles or departments. The label comes from the role name
 * or the department name, depending on the entity's concrete type. The check icon follows the
 * entity's isSelected flag, which the presenter sets before the list is shown.
 */
package com.lk.produce.login.Invitation.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.login.Invitation.entity.BaseListEntity
import com.lk.produce.login.Invitation.entity.DepartmentEntity
import com.lk.produce.login.Invitation.entity.RoleEntity

class ListSelectAdapter(layoutResId: Int, data: MutableList<BaseListEntity>) :
    BaseQuickAdapter<BaseListEntity, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: BaseListEntity) {
        when (item) {
            is RoleEntity.ListDTO -> {
                holder.getView<TextView>(R.id.tv_content).text = item.roleName
            }
            is DepartmentEntity -> {
                holder.getView<TextView>(R.id.tv_content).text = item.name
            }
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the same
        // whether or not the item is selected.
        holder.getView<ImageView>(R.id.iv_select).visibility =
            if (item.isSelected) View.VISIBLE else View.INVISIBLE
    }
}
