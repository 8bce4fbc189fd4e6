package app.common2;

import androidx.recyclerview.widget.RecyclerView;

import drag.ItemDragListener;

/**
 * No-op ItemDragListener; subclasses override only the callbacks they need.
 */
public class EmptyItemCallback implements ItemDragListener {

    @Override
    public void onDragStart(RecyclerView.ViewHolder holder, int flag) {

    }

    @Override
    public void onDragMove(RecyclerView.ViewHolder current, int actionState, RecyclerView.ViewHolder target, int flag) {

    }

    @Override
    public void onDragEnd(RecyclerView.ViewHolder holder, int flag) {

    }
}
