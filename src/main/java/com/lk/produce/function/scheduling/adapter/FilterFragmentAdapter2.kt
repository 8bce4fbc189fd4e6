/*
 * Gives ViewPager2 one PreciseFilter2Fragment for each tab title, all built from the same intent,
 * and lets callers reach a page through getFragment.
 */
package com.lk.produce.function.scheduling.adapter

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lk.produce.function.scheduling.fragment.PreciseFilter2Fragment
import filter.IFilterFragment2

class FilterFragmentAdapter2(private val tabs: Array<String>, fragmentActivity: FragmentActivity, private val intent: Intent) :
	FragmentStateAdapter(fragmentActivity) {
	
	/**
	 * Cached page per position, null until createFragment runs for it or getFragment finds it.
	 */
	private val fragments = arrayOfNulls<IFilterFragment2>(tabs.size)
	
	private val fragmentManager = fragmentActivity.supportFragmentManager
	
	override fun createFragment(position: Int): Fragment {
		val fragment = PreciseFilter2Fragment.newInstance(intent)
		fragments[position] = fragment as IFilterFragment2
		return fragment
	}
	
	override fun getItemCount(): Int {
		return tabs.size
	}
	
	fun getFragment(position: Int): IFilterFragment2? {
		// Falls back to the tag "f" plus position, which FragmentStateAdapter uses by default, so
		// pages restored from saved state are still found and then cached.
		return fragments[position]
			?: (fragmentManager.findFragmentByTag("f$position") as? IFilterFragment2)?.also { fragments[position] = it }
	}
}
