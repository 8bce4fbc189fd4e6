/*
 * Supplies one CustomCaseChildFragment per tab. Each fragment gets the tab, its own group list as
 * JSON, and the shared type as arguments. The page count follows tabItems. Every page is rebuilt
 * whenever the adapter is notified of a change.
 */
package com.lk.produce.function.video_case.adapter

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.lk.produce.function.arrangement.entity.TabItem
import com.lk.produce.function.video_case.CustomCaseChildFragment
import p8.CaseGroup
import app.common2.JsonUtils

class CasePageAdapter(
    val context: Context,
    fm: FragmentManager,
    var tabItems: List<TabItem<Int>>,
    var type: Int,
    var data: MutableList<MutableList<CaseGroup>>?
) : FragmentStatePagerAdapter(fm) {

    @Suppress("UNCHECKED_CAST")
    val fragments = arrayOfNulls<Fragment?>(tabItems.size)

    override fun getCount() = tabItems.size
    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        bundle.putSerializable("tabItem", tabItems[position])
        // data is indexed by the tab position, so when it is non-null it must hold at least as
        // many lists as tabItems, or get throws.
        bundle.putSerializable("data", JsonUtils.toJson(data?.get(position)))
        bundle.putInt("type", type)
        // The fragment is created by class name and receives the bundle as its arguments.
        return Fragment.instantiate(context, CustomCaseChildFragment::class.java.name, bundle)
    }

    /**
     * Reporting POSITION_NONE makes the pager destroy and recreate every page on
     * notifyDataSetChanged, so replacing tabItems or data takes effect.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
