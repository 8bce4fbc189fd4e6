/*
 * Binds each ErpData item's title and name into two text views of a row layout. The caller
 * supplies the layout resource id along with the initial list, which may be null.
 */
package com.lk.produce.function.go.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lk.produce.R;
import com.lk.produce.function.go.entity.ErpData;

import java.util.List;

public class ErpDataAdapter extends BaseQuickAdapter<ErpData, BaseViewHolder> {

    public ErpDataAdapter(int layoutResId, @Nullable List<ErpData> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, ErpData erpData) {
        baseViewHolder.setText(R.id.erpDataTitle, erpData.getTitle());
        baseViewHolder.setText(R.id.erpDataName, erpData.getName());
    }
}
