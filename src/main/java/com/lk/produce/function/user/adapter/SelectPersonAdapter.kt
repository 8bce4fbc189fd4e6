/*
 * Binds each user record to a selectable row in a list that supports load-more paging, filling in
 * the user name and company name.
 */
package com.lk.produce.function.user.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.bean.UserInfoDTO
import com.chad.library.adapter.base.module.LoadMoreModule

class SelectPersonAdapter : BaseQuickAdapter<UserInfoDTO, BaseViewHolder>(R.layout.item_select_person), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: UserInfoDTO) {
        // setGone hides the indicator when its flag is true, so the indicator shows only for users
        // whose localIsSelect is set.
        holder.setGone(R.id.lottiev, !item.localIsSelect)
        holder.getView<TextView>(R.id.user_name_tv).text = item.userName
        holder.getView<TextView>(R.id.department_tv).text = item.companyName
    }
}
