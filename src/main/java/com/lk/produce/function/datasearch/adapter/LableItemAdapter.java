/*
 * Binds each label string into tv_name through HtmlTextHelper, so HTML markup in a label is
 * rendered rather than shown as raw text.
 */
package com.lk.produce.function.datasearch.adapter;

import app.common.HtmlTextHelper;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lk.produce.R;

import java.util.List;

public class LableItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public LableItemAdapter(@Nullable List<String> data) {
        super(R.layout.item_lable, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, String label) {
        TextView textView = baseViewHolder.getView(R.id.tv_name);
        HtmlTextHelper.setHtmlText(textView, label);
    }
}
