/*
 * Shows one SubOrderDetailFragment page per DraftsDTO. Each page gets its draft as JSON under
 * "data", merged with a shared argument Bundle. Because getItemPosition always answers
 * POSITION_NONE, a data-set change drops every page and rebuilds it through getItem, which is how
 * new arguments from updateData reach the pages.
 */
package com.lk.produce.function.quotation.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.common2.JsonUtils;

import com.lk.produce.function.quotation.entity.DraftsDTO;
import com.lk.produce.function.quotation.fragment.SubOrderDetailFragment;

import java.util.List;

public class SubDetailPageAdapter extends FragmentStatePagerAdapter {
    public final Context context;
    public final List<DraftsDTO> drafts;
    public Fragment[] fragments;
    public Bundle args;
    public SubDetailPageAdapter(Context context, @NonNull FragmentManager fm, List<DraftsDTO> drafts, Bundle args){
        super(fm);
        this.context=context;
        this.drafts=drafts;
        this.fragments = new Fragment[drafts.size()];
        this.args = args;
    }
    public Fragment[] getFragments() {
        return fragments;
    }

    /**
     * Resizes the fragment array to newDatas.size() and keeps the first min(old, new) entries.
     * Growing from 3 to 5 keeps slots 0-2 and leaves 3-4 null; shrinking to 2 keeps slots 0-1. It
     * does not notify the pager itself.
     */
    public void updateData(List<DraftsDTO> newDatas, Bundle args){
        if(fragments.length != newDatas.size()){
            Fragment[] fragmentsNew = new Fragment[newDatas.size()];
            int length = Math.min(fragments.length, newDatas.size());
            for(int i=0;i<length;i++){
                fragmentsNew[i] = fragments[i];
            }
            fragments = fragmentsNew;
        }
        this.args = args;
    }

    @Override
    public int getCount() {
        return drafts.size();
    }
    @Override
    @NonNull
    public Fragment getItem(int position) {
        Bundle args=new Bundle();
        args.putString("data", JsonUtils.toJson(drafts.get(position)));
        // The shared arguments are merged after "data", so a "data" key in them replaces the
        // serialized draft.
        if(this.args != null){
            args.putAll(this.args);
        }
        SubOrderDetailFragment fragment = (SubOrderDetailFragment)Fragment.instantiate(context,
                SubOrderDetailFragment.class.getName(),args);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
