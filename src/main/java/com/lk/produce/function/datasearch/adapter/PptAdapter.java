package com.lk.produce.function.datasearch.adapter;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lk.produce.R;
import com.lk.produce.function.datasearch.entity.PptEntity;

import java.util.List;

public class PptAdapter extends BaseQuickAdapter<PptEntity.ListDTO, BaseViewHolder> {
    public PptAdapter(int layoutResId, @Nullable List<PptEntity.ListDTO> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, PptEntity.ListDTO listDTO) {
        // fileType 2 is labelled video and 1 is labelled file, each with its own background. Any
        // other value clears both, so a recycled row does not keep the status text and colour it
        // last showed.
        int fileType = listDTO.getFileType();
        LinearLayout layout = baseViewHolder.getView(R.id.ll_bottom);

        if (fileType == 2) {
            baseViewHolder.setText(R.id.tv_status, "视频");
            layout.setBackgroundColor(getContext().getColor(R.color.black_rgba45));
        } else if (fileType == 1) {
            baseViewHolder.setText(R.id.tv_status, "文件");
            layout.setBackgroundColor(getContext().getColor(R.color.black_rgba95));
        } else {
            baseViewHolder.setText(R.id.tv_status, "");
            layout.setBackground(null);
        }

        // A null file name is shown as the text "null".
        baseViewHolder.setText(R.id.tv_name, "" + listDTO.getFileName());
    }
}
