/*
 * Supplies one NewWorkProjectFragment per TabItem to a FragmentStatePagerAdapter, passing the tab
 * through a Bundle under the key "tabItem". Each fragment built in getItem is also stored in the
 * fragments array at its position, so other code can reach the page for a tab.
 */
package com.lk.produce.function.worknew.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lk.produce.function.arrangement.entity.TabItem;
import com.lk.produce.function.worknew.fragments.NewWorkProjectFragment;

import java.util.List;

public class NewWorkPageAdapter extends FragmentStatePagerAdapter {

    public final List<TabItem> tabItems;

    /**
     * Sized once from tabItems, so the tab list must not grow after construction.
     */
    public final Fragment[] fragments;

    public final Context context;

    public NewWorkPageAdapter(Context context, @NonNull FragmentManager fm, List<TabItem> tabItems) {
        super(fm);
        this.context = context;
        this.tabItems = tabItems;
        fragments = new Fragment[tabItems.size()];
    }


    @Override
    public int getCount() {
        return tabItems.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        Bundle args = new Bundle();
        // TabItem has to be Serializable for putSerializable to accept it.
        args.putSerializable("tabItem", tabItems.get(position));
        Fragment fragment = NewWorkProjectFragment.newInstance(context, args, 0);
        // Each entry stays null until the pager asks for that position, and a page that is built
        // again replaces the old entry.
        fragments[position] = fragment;
        return fragment;

    }

}
