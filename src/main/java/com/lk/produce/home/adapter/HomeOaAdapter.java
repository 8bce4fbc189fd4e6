/*
 * Fills the rows of the home screen's OA list from ItemHomeEntity items, binding each one in the
 * same way as the core list adapter: name to the title, picture loaded by Glide, and desc to the
 * content text.
 */
package com.lk.produce.home.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lk.produce.R;
import com.lk.produce.home.entity.ItemHomeEntity;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 首页  OA
 */
public class HomeOaAdapter extends BaseQuickAdapter<ItemHomeEntity, BaseViewHolder> {

    /**
     * The caller supplies the row layout, and it must declare tv_title, iv_item_pic and
     * tv_content.
     */
    public HomeOaAdapter(int layoutResId, @Nullable List<ItemHomeEntity> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, ItemHomeEntity item) {
        helper.setText(R.id.tv_title, item.getName());
        ImageView ivItemPic = helper.getView(R.id.iv_item_pic);
        // Loading into a recycled row's ImageView replaces that view's earlier Glide request.
        Glide.with(getContext()).load(item.getPic()).into(ivItemPic);
        helper.setText(R.id.tv_content, item.desc);
    }
}
