/*
 * Renders brief goal rows showing the name, a colour bar, a status badge, the creation time, owner
 * labels and a comment counter. The mode, set through setMode before binding, decides whether the
 * check icon and the owner list appear. hideFooter is read on every bind. Clicks on the check,
 * footer, menu and row container go to the child-click listener.
 */
package com.lk.produce.function.worknew.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.bean.UserInfoDTO
import com.lk.produce.core.adapter.CommonLabelAdapter
import com.lk.produce.function.worknew.entity.GoatBriefListDTO

import com.chad.library.adapter.base.module.DraggableModule

import app.common2.ListUtils

open class NewWorkGoatAdapter : BaseQuickAdapter<GoatBriefListDTO, BaseViewHolder>(R.layout.item_project_new_goat), DraggableModule {
    /**
     * Stays null until setMode runs. Null matches neither 0 nor 1, so the check stays visible and
     * owners are skipped.
     */
    private var mode: Int? = null
    var hideFooter = false

    init {
        addChildClickViewIds(R.id.ivCheck, R.id.goatFooter, R.id.iv_goat_menu, R.id.item_ll)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseViewHolder, itemEntity: GoatBriefListDTO) {
        val tvProjectGoat = holder.getView<TextView>(R.id.tvProjectGoat)
        tvProjectGoat.text = itemEntity.objName
        val ivCheck = holder.getView<View>(R.id.ivCheck)
        // Only mode 1 hides the check; 0, null and any other value show it.
        ivCheck.visibility = if (mode == 1) View.GONE else View.VISIBLE
        val viewPro = holder.getView<View>(R.id.viewPro)
        // Flag 0 gets the blue bar, and every other value gets the other background.
        viewPro.setBackgroundResource(when (itemEntity.flag) {
            0 -> {
                R.drawable.bg_blue_right_angle
            }
            else -> {
                R.drawable.bg_f96427_right_angle
            }
        })
        val statusBackground: Drawable
        val statusText: String
        // Status 2 means in progress and 1 means unfinished. Every other value, including 0, falls
        // through to the summarized badge.
        when (itemEntity.status) {
            2 -> {
                statusBackground = context.resources.getDrawable(R.drawable.corner_5_yellow_shape)
                statusText = "进行中"

            }
            1 -> {
                statusBackground = context.resources.getDrawable(R.drawable.corner_5_ef243e_shape)
                statusText = "未完成"
            }
            else -> {
                statusBackground = context.resources.getDrawable(R.drawable.corner_5_38b643_shape)
                statusText = "已总结"
            }
        }
        val tvGoatStatus = holder.getView<TextView>(R.id.tvGoatStatus)
        tvGoatStatus.background = statusBackground
        tvGoatStatus.text = statusText
        if (mode == 0) {
            holder.setGone(R.id.goatOwnerLayout, ListUtils.isEmpty(itemEntity.userList))
            val rvGoatOwner = holder.getView<RecyclerView>(R.id.rvGoatOwner)
            // The owner list is set up once per view. The first bind installs a wrapping flexbox
            // manager and a label adapter, and later binds only replace the list. A null userList
            // becomes an empty list.
            if (rvGoatOwner.adapter !is CommonLabelAdapter<*>) {
                val flexboxLayoutManager = FlexboxLayoutManager(context)
                // Direction 0 and wrap 1 are the flexbox row and wrap constants.
                flexboxLayoutManager.setFlexDirection(0)
                flexboxLayoutManager.setFlexWrap(1)
                rvGoatOwner.layoutManager = flexboxLayoutManager
                val labelAdapter = CommonLabelAdapter<UserInfoDTO>()
                rvGoatOwner.adapter = labelAdapter
                labelAdapter.setList(itemEntity.userList ?: arrayListOf())
            } else {
                (rvGoatOwner.adapter as CommonLabelAdapter<UserInfoDTO>).setList(itemEntity.userList ?: arrayListOf())
            }
        }
        holder.setText(R.id.tvGoatTime, itemEntity.createTm ?: "")
        holder.setGone(R.id.goatFooter, hideFooter)
        val tvGoatMore = holder.getView<TextView>(R.id.tvGoatMore)
        val commentCount: String? = itemEntity.commentCount?.toString()
        // A null or zero count shows the word "评论"; otherwise the number shows, so 3 shows "3".
        tvGoatMore.text = when {
            commentCount.isNullOrEmpty() || itemEntity.commentCount == 0 -> "评论"
            else -> itemEntity.commentCount?.toString()
        }
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }
}
