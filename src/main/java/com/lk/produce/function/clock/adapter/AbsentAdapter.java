/*
 * List adapter for TestEntity rows that uses the layout the caller passes in. Each row shows the
 * entity's username as text and loads the app's launcher icon into the head icon view, using Glide
 * and cropped to a circle.
 */
package com.lk.produce.function.clock.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lk.produce.R;
import com.lk.produce.function.clock.entity.TestEntity;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.List;

public class AbsentAdapter extends BaseQuickAdapter<TestEntity, BaseViewHolder> {
    public AbsentAdapter(int layoutResId, @Nullable List<TestEntity> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, TestEntity testEntity) {
        // Appending "" turns a null username into the text "null" rather than passing null to
        // setText.
        baseViewHolder.setText(R.id.username, testEntity.getUsername() + "");
        Glide.with(getContext()).load(R.mipmap.ic_launcher).transform(new CircleCrop()).into((ImageView) baseViewHolder.getView(R.id.imv_headicon));
    }
}
