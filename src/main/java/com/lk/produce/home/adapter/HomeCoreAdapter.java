/*
 * Binds each ItemHomeEntity to one row of a list: BaseQuickAdapter inflates the layout given to
 * the constructor and calls convert for each row it shows, filling the title, picture and
 * description.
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
 * 首页
 */
public class HomeCoreAdapter extends BaseQuickAdapter<ItemHomeEntity, BaseViewHolder> {

    /**
     * The layout passed in must contain tv_title, iv_item_pic and tv_content, because convert
     * finds its views by those ids.
     */
    public HomeCoreAdapter(int layoutResId, @Nullable List<ItemHomeEntity> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, ItemHomeEntity item) {

        helper.setText(R.id.tv_title, item.getName());
        ImageView ivItemPic = helper.getView(R.id.iv_item_pic);
        // Glide loads the picture asynchronously, bound to the adapter's context.
        Glide.with(getContext()).load(item.getPic()).into(ivItemPic);
        helper.setText(R.id.tv_content, item.desc);
    }
}
