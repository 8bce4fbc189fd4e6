/*
 * Shows keyword strings for the search box as a list, one row per string from the item_key_word_v1
 * layout, with the string put into the row's content view. Implementing LoadMoreModule lets the
 * BaseQuickAdapter library attach its load-more support to this list.
 */
package com.lk.produce.function.clark.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lk.produce.R;
import com.lk.produce.function.clark.presenter.KeyWordView;

import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

/**
 * 搜索框关键词列表
 */
public class SearchKeyWordAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {

    /**
     * Set only by the two-argument constructor; the no-argument constructor leaves it null.
     */
    public KeyWordView keyWordView;

    public SearchKeyWordAdapter() {
        super(R.layout.item_key_word_v1);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, String keyword) {
        baseViewHolder.setText(R.id.content, keyword);
    }

    public SearchKeyWordAdapter(KeyWordView keyWordView, @Nullable List<String> data) {
        super(R.layout.item_key_word_v1,data);
        this.keyWordView = keyWordView;
    }
}
