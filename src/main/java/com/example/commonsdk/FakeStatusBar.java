package com.example.commonsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * An empty view as tall as the status bar, placed at the top of a screen drawn under a
 * transparent status bar so the content starts below it.
 */
public class FakeStatusBar extends View {

    public FakeStatusBar(Context context) {
        super(context);
    }

    public FakeStatusBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeStatusBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static int statusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                statusBarHeight(getContext()));
    }
}
