/*
 * Draws table grid lines between the cells of a RecyclerView whose layout manager is a
 * TableLayoutManager. getItemOffsets reserves a gap one divider wide to the right of each cell and
 * one divider high below it, except in the last column and last row. onDraw then paints the single
 * divider Drawable into those gaps. With any other layout manager, the default offsets are used
 * and nothing is drawn.
 */
package com.lk.produce.widget.table;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

/** 表格分割线
 * <p>
 */
public class TableItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute read when no divider resource is given; the drawable is taken from index 0
     * of the resulting TypedArray.
     */
    public static final int[] attrs = new int[]{
            android.R.attr.listDivider
    };

    /**
     * One Drawable instance serves every line: onDraw re-sets its bounds before each draw call.
     */
    public Drawable divider;

    @SuppressLint("UseCompatLoadingForDrawables")
    public TableItemDecoration(Context context, @DrawableRes int divider) {
        // A resource id of 0 means none was passed, so the theme's android:listDivider is used
        // instead.
        if (divider == 0) {
            TypedArray a = context.obtainStyledAttributes(attrs);
            this.divider = a.getDrawable(0);
            // The TypedArray is recycled as soon as the drawable has been read.
            a.recycle();
        } else {
            this.divider = context.getDrawable(divider);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof TableLayoutManager)) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }

        TableLayoutManager tableLayoutManager = (TableLayoutManager) layoutManager;

        // For example, with a 2×2 px divider, a cell outside the last row and column gets right =
        // 2 and bottom = 2, while a cell in the last column gets right = 0.
        final int childAdapterPosition = parent.getChildAdapterPosition(view);

        // 宽：除最后一列，其它都加上右侧的分割线宽度
        outRect.right = tableLayoutManager.isLastColumn(childAdapterPosition) ? 0 : divider.getIntrinsicWidth();
        // 高：除最后一行，其它都加上下方的分割线高度
        outRect.bottom = tableLayoutManager.isLastRow(childAdapterPosition) ? 0 : divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // 注意绘制时，底部横线包括了右侧纵线处的宽度
        super.onDraw(c, parent, state);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof TableLayoutManager)) {
            return;
        }

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            int left, right, top, bottom;

            // 底部的横向分割线
            left = childView.getLeft() - params.leftMargin;
            // The line is stretched by the divider width so that it also fills the corner square
            // under the vertical line; e.g. child right 100, no margin, width 2 gives a line
            // ending at 102.
            right = childView.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            top = childView.getBottom() + params.bottomMargin;
            bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            // 右侧纵向的分割线
            top = childView.getTop() - params.topMargin;
            bottom = childView.getBottom() + params.bottomMargin;
            // The vertical line spans only the cell's own height, because the corner below it is
            // already covered by the horizontal line.
            left = childView.getRight() + params.rightMargin;
            right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


}
