package com.lk.produce.function.scheduling.adapter

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lk.produce.function.scheduling.fragment.FuzzyFilterFragment
import com.lk.produce.function.scheduling.fragment.PreciseFilterFragment
import filter.IFilterFragment

class FilterFragmentAdapter(private val tabs: Array<String>, fragmentActivity: FragmentActivity, private val intent: Intent) :
	FragmentStateAdapter(fragmentActivity) {
	
	/**
	 * One slot per tab, indexed by position. A slot stays null until createFragment runs for that
	 * page, or until a page restored from saved state is first looked up.
	 */
	private val fragments = arrayOfNulls<IFilterFragment>(tabs.size)
	
	private val fragmentManager = fragmentActivity.supportFragmentManager
	
	override fun createFragment(position: Int): Fragment {
		// Position 0 is fuzzy and every other position is precise. Both must implement
		// IFilterFragment, or the cast throws.
		val fragment = if (position == 0) FuzzyFilterFragment.newInstance(intent) else PreciseFilterFragment.newInstance(intent)
		fragments[position] = fragment as IFilterFragment
		return fragment
	}
	
	override fun getItemCount(): Int {
		return tabs.size
	}
	
	/**
	 * Null for pages not yet created; throws for a position outside the tab count.
	 */
	fun getFragment(position: Int): IFilterFragment? {
		return fragments[position]
			?: (fragmentManager.findFragmentByTag("f$position") as? IFilterFragment)?.also { fragments[position] = it }
	}
}
