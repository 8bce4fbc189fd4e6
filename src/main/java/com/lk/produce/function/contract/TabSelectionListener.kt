/*
 * Serves as the contract detail tabs' DoubleTapTabListener. Each override only calls the parent,
 * so selection and double-tap handling come from it unchanged.
 */
package com.lk.produce.function.contract

import com.google.android.material.tabs.TabLayout
import app.common2.DoubleTapTabListener

class TabSelectionListener : DoubleTapTabListener() {
    override fun onTabSelected(tab: TabLayout.Tab) {
        super.onTabSelected(tab)
    }

    override fun onTabDoubleTapped(tab: TabLayout.Tab) {
        super.onTabDoubleTapped(tab)

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        super.onTabUnselected(tab)
    }
}
