/*
 * A WebView that reports on every scroll change whether the viewport is at the bottom, at the top
 * or in between, through an optional callback. The bottom test runs first, so a position that
 * satisfies both the bottom and top tests reports bottom.
 */
package com.example.commonsdk.web;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

/**
 * 自定义WebView，实现网页滚动到顶端，底部的监听
 */
public class ScrollWebView extends WebView {

    /**
     * May be null. Each branch checks it before calling.
     */
    public OnScrollChangedCallback callback;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return callback;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Content height times scale gives the page height in pixels, and the view counts as at
        // the bottom when that is within 10 px of height plus scrollY. For example, 1000 times 2
        // is 2000, and 800 + 1195 is 1995, a difference of 5, so this is the bottom.
        if (Math.abs((getContentHeight() * getScale()) - (getHeight() + getScrollY())) <= 10) {
            Log.e("测试", "处于底端");
            if (callback != null) {
                callback.onScrollBottom(l, t, oldl, oldt);
            }
        } else if (getScrollY() == 0) {
            Log.e("测试", "处于顶端");
            if (callback != null) {
                callback.onScrollTop(l, t, oldl, oldt);
            }
        } else {
            if (callback != null) {
                callback.onScrollMiddle(l, t, oldl, oldt);
            }
        }
    }


    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.callback = callback;
    }

    public interface OnScrollChangedCallback {
        void onScrollTop(int x, int y, int oldx, int oldy);

        void onScrollBottom(int x, int y, int oldx, int oldy);

        void onScrollMiddle(int x, int y, int oldx, int oldy);
    }
}
