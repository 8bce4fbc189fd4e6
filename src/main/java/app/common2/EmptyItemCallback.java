/*
 * Gives empty bodies for drag start, drag move and drag end. An instance can therefore be handed
 * to the adapter library as its drag listener and react to nothing until a subclass overrides one
 * of these.
 */
package app.common2;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

/**
 * No-op OnItemDragListener; subclasses override only the callbacks they need.
 */
public class EmptyItemCallback implements OnItemDragListener {

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder holder, int position) {

    }
}
