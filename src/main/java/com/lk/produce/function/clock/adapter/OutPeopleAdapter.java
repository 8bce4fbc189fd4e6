/*
 * Adapter that writes each ClockEntity's out-people usernames into the row's username text view.
 */
package com.lk.produce.function.clock.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lk.produce.R;
import com.lk.produce.function.clock.entity.ClockEntity;

public class OutPeopleAdapter extends BaseQuickAdapter<ClockEntity, BaseViewHolder> {
    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, ClockEntity clockEntity) {
        TextView peopleName = baseViewHolder.getView(R.id.username);
        // Concatenating "" makes a string of whatever the getter returns, so a null shows as
        // "null".
        peopleName.setText(clockEntity.getOutPeopleUsernames() + "");
    }

    /**
     * Protected, so it can be created only from this package or from a subclass.
     */
    protected OutPeopleAdapter() {
        super(0);
    }
}
