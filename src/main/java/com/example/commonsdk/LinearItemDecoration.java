package com.example.commonsdk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fixed offsets around each item of a list. With a paint colour set, the top and bottom offsets
 * are drawn as lines in that colour. A callback can leave the bottom offset off some positions.
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {

    public interface Callback {
        boolean shouldSkipBottom(int position);
    }

    /** Skips nothing; override what is needed. */
    public static class EmptyCallback implements Callback {
        @Override
        public boolean shouldSkipBottom(int position) {
            return false;
        }
    }

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final boolean includeFirst;
    private Paint paint;
    private int lineInset;
    private Callback callback;

    /**
     * @param includeFirst whether the first item takes the top offset too; without it the list
     *                     starts flush and the offsets only separate items
     */
    public LinearItemDecoration(int left, int top, int right, int bottom, boolean includeFirst) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.includeFirst = includeFirst;
    }

    /** Draws the top and bottom offsets in {@code color}, inset by {@code inset} on both sides. */
    public void setPaintColor(int color, int inset) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        lineInset = inset;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private int topOf(int position) {
        return position == 0 && !includeFirst ? 0 : top;
    }

    private int bottomOf(int position) {
        return callback != null && callback.shouldSkipBottom(position) ? 0 : bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.set(left, topOf(position), right, bottomOf(position));
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            int l = child.getLeft() + lineInset;
            int r = child.getRight() - lineInset;
            int t = topOf(position);
            if (t > 0) {
                c.drawRect(l, child.getTop() - t, r, child.getTop(), paint);
            }
            int b = bottomOf(position);
            if (b > 0) {
                c.drawRect(l, child.getBottom(), r, child.getBottom() + b, paint);
            }
        }
    }
}
