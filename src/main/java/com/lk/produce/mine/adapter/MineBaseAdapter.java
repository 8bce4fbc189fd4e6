/*
 * Binds each ItemMineEntity to a row of the layout passed at construction. It sets one text view
 * to the entity's title and one image view to the entity's image resource.
 */
package com.lk.produce.mine.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lk.produce.mine.entity.ItemMineEntity;

import java.util.List;

public class MineBaseAdapter extends BaseQuickAdapter<ItemMineEntity, BaseViewHolder> {
    public MineBaseAdapter(int layoutResId, @Nullable List<ItemMineEntity> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, ItemMineEntity itemMineEntity) {
        holder.setText(2131232935, itemMineEntity.getTitle() + "");
        ImageView imageView = holder.getView(2131231771);
        // The image id comes straight from the entity, as set through the ItemMineEntity
        // constructor in MinePresenter.
        imageView.setImageResource(itemMineEntity.getImg());
    }
}
