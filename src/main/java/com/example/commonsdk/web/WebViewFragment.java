/*
 * A concrete web fragment configured by a WebData object stored under "WebKey" in its arguments.
 * initData2 reads that object, finishes the activity if it is missing, sets up the title bar and
 * forwards WebView scroll events to the replaceable scrollListener. initListeners then loads
 * params.name as the url, with params.content as an optional POST body. The back and delete
 * buttons exit through handleBack and exitPage.
 */
package com.example.commonsdk.web;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.example.commonsdk.R;

import app.common2.AppFacade;
import app.webui.WebClient;
import app.webui.WebData;

public class WebViewFragment extends BaseWebViewFragment implements View.OnClickListener {

    public WebData params;

    /**
     * The WebData is stored with putSerializable, and Fragment.instantiate attaches the bundle as
     * the fragment's arguments.
     */
    public static WebViewFragment newInstance(Context context, WebData data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("WebKey", data);
        return (WebViewFragment) Fragment.instantiate(context, WebViewFragment.class.getName(), bundle);
    }

    /**
     * Skips loading when initData2 left params null.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        if (params != null)
            loadPage(params.name, params.content);
    }

    /**
     * Assumes arguments are present. If WebData is missing, it shows a message and finishes the
     * activity, leaving params null so updateTitleBar and initListeners do nothing.
     */
    @Override
    public void initData2() {
        Bundle arguments = getArguments();
        WebData param = (WebData) arguments.getSerializable("WebKey");
        if (param == null) {
            AppFacade.showCenteredMessage(activity, "参数有误，url地址为空");
            activity.finish();
            return;
        }
        this.params = param;
        updateTitleBar();
        // The listener is looked up on every event, so a scrollListener assigned after setup still
        // receives events.
        webView.setOnScrollChangedCallback(new ScrollWebView.OnScrollChangedCallback() {
            @Override
            public void onScrollTop(int x, int y, int oldx, int oldy) {
                //滚动到顶端
                if (getScrollListener(WebViewFragment.this) != null) {
                    getScrollListener(WebViewFragment.this).onScrollTop(x, y, oldx, oldy);
                }
            }

            @Override
            public void onScrollBottom(int x, int y, int oldx, int oldy) {
                //滚动到底端
                if (getScrollListener(WebViewFragment.this) != null) {
                    getScrollListener(WebViewFragment.this).onScrollBottom(x, y, oldx, oldy);
                }
            }

            @Override
            public void onScrollMiddle(int x, int y, int oldx, int oldy) {
                if (getScrollListener(WebViewFragment.this) != null) {
                    getScrollListener(WebViewFragment.this).onScrollMiddle(x, y, oldx, oldy);
                }
            }
        });
    }

    @Override
    public void initWebViewClient() {
        webView.setWebViewClient(new WebClient(this));
    }

    /**
     * When true, setBackEnabled keeps the delete button hidden.
     */
    public boolean errorShown;

    /**
     * Uses params.encoding as the initial title text and always hides the share button. The whole
     * title bar is hidden when params.compressed is true.
     */
    public void updateTitleBar() {
        if (params == null) return;
        titleView.setText(params.encoding);
        shareButton.setVisibility(View.GONE);
        if (params.compressed) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A page title replaces the shown title only when it is non-empty and params.cached is true.
     * It assumes params is not null.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        if (!TextUtils.isEmpty(title)) {
            if ((params.cached)) {
                titleView.setText(title);
            }
        }
    }

    /**
     * The delete button is shown only when enabled is true and errorShown is false. In every other
     * case it is hidden.
     */
    @Override
    public void setBackEnabled(boolean enabled) {
        if (deleteButton != null) {
            if (enabled && !errorShown) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * The back button first tries handleBack and exits only when there was no fullscreen view or
     * history to go back through. The delete button exits straight away.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mIvBack) {
            if (!handleBack()) {
                exitPage();
            }
        } else if (id == R.id.mIvDelete) {
            exitPage();
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "webView onDestroy!!!");
        super.onDestroy();
    }

    /**
     * Static accessor used by the anonymous scroll callback above.
     */
    public static ScrollWebView.OnScrollChangedCallback getScrollListener(WebViewFragment fragment) {
        return fragment.scrollListener;
    }

    /**
     * Null means scroll events are dropped.
     */
    public ScrollWebView.OnScrollChangedCallback scrollListener;
}
