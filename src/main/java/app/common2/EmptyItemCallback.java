package app.common2;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

/**
 * No-op OnItemDragListener; subclasses override only the callbacks they need.
 */
public class EmptyItemCallback implements OnItemDragListener {

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder holder, int flag) {

    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder current, int actionState, RecyclerView.ViewHolder target, int flag) {

    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder holder, int flag) {

    }
}
