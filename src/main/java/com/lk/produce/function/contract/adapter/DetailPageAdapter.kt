/*
 * Supplies the pages of an order detail pager, one page per tab label. Each page is a fresh
 * fragment chosen by its position and given a bundle with the tab label, the order number and the
 * order id, so the fragments read their order from arguments instead of holding the order object.
 * Tab count and titles both come from tabItems, so its order must line up with the position
 * mapping in getItem.
 */
package com.lk.produce.function.contract.adapter

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.lk.produce.function.contract.entity.OrderItemDTO
import com.lk.produce.function.contract.fragment.BasicInfoFragment
import com.lk.produce.function.contract.fragment.ContractFileFragment
import com.lk.produce.function.contract.fragment.HistoryFragment
import com.lk.produce.function.contract.fragment.LeaveMsgFragment
import com.lk.produce.function.contract.fragment.ProductInfoFragment
import com.lk.produce.function.contract.fragment.ReceiveAmountInfoFragment
import com.lk.produce.function.contract.fragment.RejectInfoFragment
import com.lk.produce.function.contract.fragment.ShipmentInfoFragment

class DetailPageAdapter(
    private val context: Context,
    fm: FragmentManager,
    private val tabItems: List<String>,
    private val orderItem: OrderItemDTO?
) : FragmentStatePagerAdapter(fm) {

    private val fragments = arrayOfNulls<Fragment>(tabItems.size)

    override fun getCount(): Int {
        return tabItems.size
    }

    /**
     * Positions 0 to 7 map to fixed fragment classes; any position past 7 gets a blank Fragment,
     * so a ninth tab label would show an empty page.
     */
    override fun getItem(position: Int): Fragment {
        val arguments = Bundle()
        arguments.putSerializable("tabItem", tabItems[position])
        arguments.putString("orderNo", orderItem?.orderNo)
        // With no order item the order number is null and the id falls back to -1.
        arguments.putInt("orderId", orderItem?.id ?: -1)
        return when (position) {
            0 -> Fragment.instantiate(context, BasicInfoFragment::class.java.name, arguments)
            1 -> Fragment.instantiate(context, ProductInfoFragment::class.java.name, arguments)
            2 -> Fragment.instantiate(context, ContractFileFragment::class.java.name, arguments)
            3 -> Fragment.instantiate(context, ShipmentInfoFragment::class.java.name, arguments)
            4 -> Fragment.instantiate(context, RejectInfoFragment::class.java.name, arguments)
            5 -> Fragment.instantiate(context, HistoryFragment::class.java.name, arguments)
            6 -> Fragment.instantiate(context, LeaveMsgFragment::class.java.name, arguments)
            7 -> Fragment.instantiate(context, ReceiveAmountInfoFragment::class.java.name, arguments)
            else -> Fragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabItems[position]
    }
}
