/*
 * Supplies the pages of a tab pager, one page per TabItem. Page 0 is a ProductHomeFragment and
 * every later page is an OrderListNewFragment. Each page is given its TabItem under "tabItem" and
 * the shared type under "type". Pages built through getItem are also kept by position, so other
 * code can reach them with getFragment.
 */
package com.lk.produce.function.quotation.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lk.produce.function.arrangement.entity.TabItem;
import com.lk.produce.function.quotation.fragment.OrderListNewFragment;
import com.lk.produce.function.quotation.fragment.ProductHomeFragment;

import java.util.List;

public class QuotationAdapter extends FragmentStatePagerAdapter {
    public final Context context;
    public final List<TabItem> tabItems;
    /**
     * Starts as all nulls, with the same length as tabItems. A slot is filled only when getItem
     * builds that page, so getFragment returns null for a page that has not been created yet.
     */
    public final Fragment[] fragments;
    public int type;
    public QuotationAdapter(Context context, @NonNull FragmentManager fm, List<TabItem> tabItems, int type){
        super(fm);
        this.context=context;
        this.tabItems=tabItems;
        this.fragments = new Fragment[tabItems.size()];
        this.type = type;
    }

    public Fragment getFragment(int position) {
        return fragments[position];
    }
    @Override
    public int getCount() {
        return tabItems.size();
    }
    @Override
    @NonNull
    public Fragment getItem(int position) {
        Bundle args=new Bundle();
        args.putSerializable("tabItem",tabItems.get(position));
        args.putInt("type", type);
        Fragment fragment;
        if(position==0){
            fragment=Fragment.instantiate(context,ProductHomeFragment.class.getName(),args);
        }else {
            fragment=Fragment.instantiate(context, OrderListNewFragment.class.getName(),args);
        }
        fragments[position] = fragment;
        return fragment;
    }
}
