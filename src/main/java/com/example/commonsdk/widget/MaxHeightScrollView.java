/*
 * A ScrollView whose height is always measured with an at-most spec of maxHeight, ignoring the
 * parent's height spec. If the max_height attribute is absent, maxHeight defaults to 200dp.
 */
package com.example.commonsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.example.commonsdk.R;

import app.common2.DensityUtils;

public class MaxHeightScrollView extends ScrollView {
    public int maxHeight = 0;

    /**
     * Does not parse attributes, so maxHeight stays 0 and the view measures to zero height until
     * setMaxHeight is called.
     */
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public final void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        float maxHeight = typedArray.getDimension(R.styleable.MaxHeightScrollView_max_height, DensityUtils.dp2px(context, 200.0F));
        // Adding 0.5 before truncating rounds to the nearest pixel: 262.5 becomes 263.
        this.maxHeight = (int) (maxHeight + 0.5F);
        typedArray.recycle();
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }

    /**
     * Takes effect on the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
