/*
 * Binds each DepartBean to a row that shows its content text and a check mark. The mark is visible
 * only when isSelected is true and is GONE otherwise, so it then takes no space.
 */
package com.lk.produce.login.statistics.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.login.entity.DepartBean

class DepartmentAdapter:BaseQuickAdapter<DepartBean, BaseViewHolder>(R.layout.item_department_layout) {
    override fun convert(helper: BaseViewHolder, item:DepartBean) {
        helper.setText(R.id.item_tv_name, item.content)
        helper.getView<View>(R.id.selected_check_iv).visibility = if(item.isSelected) View.VISIBLE else View.GONE
    }
}
