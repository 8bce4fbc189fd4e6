/*
 * Supplies the pages of a tab pager, one per TabItem. The page count follows tabItems; position 0
 * builds a WorkDailyFragment and every later position builds a NewWorkProjectFragment, each given
 * its TabItem under the "tabItem" key. Each page built is also stored in the fragments array so
 * callers can reach it through getFragment.
 */
package com.lk.produce.function.arrangement.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lk.produce.function.arrangement.entity.TabItem;
import com.lk.produce.function.arrangement.fragments.WorkDailyFragment;
import com.lk.produce.function.worknew.fragments.NewWorkProjectFragment;

import java.util.Arrays;
import java.util.List;

public class WorkPlanPageAdapter extends FragmentStatePagerAdapter {
    public final Context context;
    public final List<TabItem> tabItems;
    public Fragment[] fragments;

    public WorkPlanPageAdapter(Context context, @NonNull FragmentManager fm, List<TabItem> tabItems) {
        super(fm);
        this.context = context;
        this.tabItems = tabItems;
        // The array is sized from the list here and grown in getItem when positions are added to
        // tabItems later.
        fragments = new Fragment[tabItems.size()];
    }

    /**
     * Returns null for a position getItem has not built yet, and throws for a position beyond the
     * array.
     */
    public Fragment getFragment(int position) {
        return fragments[position];
    }

    public Fragment[] getFragments() {
        return fragments;
    }

    @Override
    public int getCount() {
        return tabItems.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // The TabItem's data and extra are serialized with it, so they must hold Serializable
        // values when the pager state is saved.
        bundle.putSerializable("tabItem", tabItems.get(position));
        Fragment fragment;
        // Position 0 is always the daily page, whatever its TabItem says.
        if (position == 0) {
            fragment = Fragment.instantiate(context, WorkDailyFragment.class.getName(), bundle);
        } else {
            fragment = NewWorkProjectFragment.newInstance(context, bundle, 1);
        }
        if (position >= fragments.length) {
            // Example: the array has length 2 and tabItems has grown to 4; getItem(3) grows the
            // array to max(4, 4) = 4 before storing the page.
            fragments = Arrays.copyOf(fragments, Math.max(position + 1, tabItems.size()));
        }
        fragments[position] = fragment;
        return fragment;
    }
}
