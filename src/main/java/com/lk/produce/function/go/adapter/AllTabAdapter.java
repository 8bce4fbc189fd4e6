/*
 * Quick adapter that writes each district's name into a title view. The empty-string concatenation
 * shows a null name as the text null.
 */
package com.lk.produce.function.go.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lk.produce.R;
import com.lk.produce.function.go.entity.GoEntity;

public class AllTabAdapter extends BaseQuickAdapter<GoEntity, BaseViewHolder> {
    protected AllTabAdapter() {
        super(0);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, GoEntity goEntity) {
        holder.setText(R.id.alltabTitle,""+goEntity.districtName);
    }
}
