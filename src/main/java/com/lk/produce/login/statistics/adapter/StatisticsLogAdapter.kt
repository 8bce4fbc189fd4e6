/*
 * Binds login log entries to rows. Each row has a terminal tag and the login time. The tag's
 * label, background image and text color are chosen from loginType by a single when, so each code
 * maps to one fixed style. Codes 5, 6 and 7 share one background and color and differ only in
 * their label.
 */
package com.lk.produce.login.statistics.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.login.entity.LoginLogDetailEntity
import com.chad.library.adapter.base.module.LoadMoreModule

class StatisticsLogAdapter : BaseQuickAdapter<LoginLogDetailEntity, BaseViewHolder>(R.layout.item_statistics_log_layout), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: LoginLogDetailEntity) {
        val terminalTV = helper.getView<TextView>(R.id.item_tv_terminal)
        // Codes 1 to 4 each get their own label, background and color. getColor on the view's
        // context turns the color resource into a color int.
        when(item.loginType){
            1 -> {
                terminalTV.text = "PC"
                terminalTV.setBackgroundResource(R.mipmap.bg_terminal_pc)
                terminalTV.setTextColor(terminalTV.context.getColor(R.color.color_256cff))
            }
            2 -> {
                terminalTV.text = "小程序"
                terminalTV.setBackgroundResource(R.mipmap.bg_terminal_applet)
                terminalTV.setTextColor(terminalTV.context.getColor(R.color.color_156600))
            }
            3 -> {
                terminalTV.text = "ios"
                terminalTV.setBackgroundResource(R.mipmap.bg_terminal_ios)
                terminalTV.setTextColor(terminalTV.context.getColor(R.color.color_fb8a21))
            }
            4 ->{
                terminalTV.text = "android"
                terminalTV.setBackgroundResource(R.mipmap.bg_terminal_android)
                terminalTV.setTextColor(terminalTV.context.getColor(R.color.color_2cc97d))
            }
            // desktop and tablet logins share one style
            5, 6, 7 ->{
                // Only the label is chosen here: 5 and 6 match directly, and 7 falls to the else
                // branch.
                terminalTV.text = when(item.loginType){
                    5 -> "桌面"
                    6-> "iOSPad"
                    else -> "AndroidPad"
                }
                terminalTV.setBackgroundResource(R.mipmap.bg_terminal_ipad)
                terminalTV.setTextColor(terminalTV.context.getColor(R.color.color_823ea2))
            }
        }
        // createTm is shown as it comes, with no formatting.
        helper.getView<TextView>(R.id.item_tv_login_time).text = item.createTm
    }
}
