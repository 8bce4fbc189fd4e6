/*
 * A RecyclerView whose height is capped at maxHeight, taken from the max_height_rv attribute or
 * set with setMaxHeight. A value of 0 leaves the parent's height spec untouched.
 */
package com.example.commonsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.example.commonsdk.R;

public class MaxHeightRecyclerView extends RecyclerView {
    public int maxHeight = 0;

    /**
     * Delegates to the two-argument constructor, so attributes are parsed with null attrs and
     * maxHeight stays 0.
     */
    public MaxHeightRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public final void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        maxHeight = (int) typedArray.getDimension(R.styleable.MaxHeightRecyclerView_max_height_rv, 0);
        typedArray.recycle();
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // A nonzero cap replaces the parent's spec completely. With maxHeight 600, a parent
        // allowing 1000 or requiring exactly 300 both become at most 600.
        super.onMeasure(widthSpec, maxHeight != 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightSpec);
    }

    /**
     * Stores the value without requesting a layout, so it takes effect on the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
