/*
 * Lists past search keywords, with load-more support from LoadMoreModule. Each row shows the
 * entry's keyword with the keyword view's current text highlighted inside it. The delete icon is
 * shown only when the permission list grants the records-delete permission. Taps on that icon are
 * delivered through the adapter's child-click listener.
 */
package com.lk.produce.function.datasearch.adapter;

import app.common.HtmlTextHelper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lk.produce.R;
import com.lk.produce.function.datasearch.KeyWordView;
import com.lk.produce.function.datasearch.entity.SearchKeyWordEntity;

import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史搜索关键词
 */
public class SearchKeyWordAdapter extends BaseQuickAdapter<SearchKeyWordEntity.ListDTO, BaseViewHolder> implements LoadMoreModule {
    public KeyWordView keyWordView;
    public List<String> permissions = new ArrayList<>();

    public SearchKeyWordAdapter(KeyWordView keyWordView, int layoutResId, @Nullable List<SearchKeyWordEntity.ListDTO> data, List<String> permissions) {
        super(layoutResId, data);
        // Replaces the empty default list; a null argument would make convert throw when
        // String.join is called.
        this.permissions = permissions;
        this.keyWordView = keyWordView;
        // Registering iv_delete routes its taps to the item-child click listener, not the item
        // click listener.
        addChildClickViewIds(R.id.iv_delete);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, SearchKeyWordEntity.ListDTO item) {
        TextView textView = baseViewHolder.getView(R.id.tv_lable);
        HtmlTextHelper.setHighlightedHtml(textView, keyWordView.getKeyWord(), item.getKeyWord());
        // Joining and then testing with contains means any permission whose text includes the
        // delete permission also matches.
        String permStr = String.join(",", this.permissions);
        ImageView deleteImg = baseViewHolder.getView(R.id.iv_delete);
        if (permStr.contains("basicData:fileDataRecords:delete")) {
            deleteImg.setVisibility(View.VISIBLE);
        } else {
            deleteImg.setVisibility(View.GONE);
        }
    }
}
