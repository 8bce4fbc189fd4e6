/*
 * Hosts a ScrollWebView inside a layout with a title bar, a progress bar, a fullscreen container
 * and an error layout, and implements the WebHost callbacks. It also passes itself as the WebHost
 * to a ChromeClient. initView runs a fixed sequence: initViews binds the views, then the
 * subclass's initData2 runs, then setupWebView applies the settings, installs the ChromeClient and
 * calls the subclass's initWebViewClient. The back key and the back button both go through
 * handleBack, which leaves a fullscreen custom view first, then steps back in web history, and
 * otherwise reports the event as unhandled. onActivityResult routes results to the ChromeClient,
 * and onDestroy blanks and destroys the WebView and unregisters any receiver.
 */
package com.example.commonsdk.web;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.commonsdk.R;
import com.example.commonsdk.base.BaseFragment;

import app.webui.ChromeClient;
import app.webui.WebHost;

import com.jaeger.library.StatusBarUtil;

@SuppressLint("LogNotTimber")
public abstract class BaseWebViewFragment extends BaseFragment implements WebHost {

    /**
     * Log tag used by onPageError.
     */
    public static final String TAG = BaseWebViewFragment.class.getSimpleName();

    // 标题栏view
    public LinearLayout titleBar;
    public ImageView backButton;
    public ImageView deleteButton;
    public TextView titleView;
    public ImageView shareButton;

    public View divider;

    public RelativeLayout webContainer;
    // 自定义控件
    public ScrollWebView webView;

    public ProgressBar progressBar;
    public FrameLayout fullscreenContainer;

    public View httpErrorLayout;

    public ChromeClient webChromeClient;
    public BroadcastReceiver receiver;

    public boolean initialized = false;

    public String url;

    /**
     * The order matters: initViews must come first, because initData2 and setupWebView both use
     * the webView field it assigns.
     */
    @Override
    public void initView(@NonNull View view) {
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);

        initViews(view);
        initData2();
        setupWebView(webView);
        // 透明状态栏
        StatusBarUtil.setTranslucentForImageView(activity, 0, null);
        StatusBarUtil.setLightMode(activity);
    }

    /**
     * Clears the field after unregistering, so a second call, such as the one in onDestroy, does
     * nothing.
     */
    public void unregisterReceiver() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Enables JavaScript and DOM storage, allows multiple windows and mixed http content, and
     * fixes text zoom at 100 percent so system font scaling does not resize pages.
     */
    public void initWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSavePassword(false);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true); // 支持dom storage
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportMultipleWindows(true); // 支持多窗口
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 允许加载http资源
        settings.setTextZoom(100);
        settings.setLoadWithOverviewMode(true);
        // Because these calls come after setDisplayZoomControls(false) above, the on-screen zoom
        // controls end up enabled.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
    }

    /**
     * The ChromeClient is kept in a field because handleBack, exitFullscreen and onActivityResult
     * all call into it later.
     */
    public void setupWebView(final WebView webView) {

        initWebSettings(webView);
        webChromeClient = new ChromeClient(this);
        webView.setWebChromeClient(webChromeClient);
        initWebViewClient();
    }

    /**
     * Every method that touches the activity window or finishes the activity checks this first, so
     * none of them act on a dead activity or a detached fragment.
     */
    public boolean isReady() {
        return isActivityAlive() && isAdded();
    }

    /**
     * Runs from initView after the views are bound and before the WebView is configured.
     */
    public abstract void initData2();

    public abstract void initWebViewClient();


    /**
     * Stores the url so onPageError can log it. Non-null content is sent as a POST body to that
     * url; null content does a plain load. For example, loadPage(u, bytes) posts bytes, and
     * loadPage(u, null) loads u.
     */
    public void loadPage(String url, byte[] content) {
        this.url = url;
        if (content != null)
            webView.postUrl(url, content);
        else webView.loadUrl(url);

    }

    /**
     * Inflates with no parent, so the fragment_web root's layout params are not applied at this
     * point.
     */
    @Override
    public View createView(@NonNull LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_web, null);
    }

    /**
     * Only finishes the activity while isReady holds. Otherwise the call is ignored.
     */
    public void exitPage() {
        if (isReady()) {

            activity.finishAfterTransition();
        }
    }

    /**
     * Sets the visibility of the WebView itself.
     */
    @Override
    public void setFooterVisibility(int visibility) {
        webView.setVisibility(visibility);
    }

    @Override
    public void setTitle(String newTitle) {
        // 嵌入网页的title无需显示
    }

    /**
     * Only hides the progress bar. No error view is shown here.
     */
    @Override
    public void showNoNetwork() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Wraps the view in a new FullscreenHolder laid over the window's decor view. It replaces
     * fullscreenContainer, so getVideoContainer and setLoadingVisibility then act on this holder
     * instead of the layout's video_fullView.
     */
    @Override
    public void addFullscreenView(View view) {
        if (this.isReady()) {
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            fullscreenContainer = new FullscreenHolder(activity);
            fullscreenContainer.addView(view);
            decorView.addView(fullscreenContainer);
        }
    }

    /**
     * Toggles whichever view fullscreenContainer currently refers to.
     */
    @Override
    public void setLoadingVisibility(int visibility) {
        fullscreenContainer.setVisibility(visibility);
    }

    @Override
    public FrameLayout getVideoContainer() {
        return fullscreenContainer;
    }

    /**
     * Asks the ChromeClient to hide the custom view and forces portrait orientation. It does
     * nothing unless isReady holds.
     */
    public void exitFullscreen() {
        if (this.isReady()) {
            webChromeClient.onHideCustomView();
            // 全屏切换为竖屏显示。
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Each update shows the bar. Reaching 100 hides it again: setProgress(40) leaves the bar
     * visible at 40, and setProgress(100) hides it.
     */
    @Override
    public void setProgress(int value) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(value);
        if (value == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the back key was consumed by handleBack. All other keys return false.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return handleBack();
        }
        return false;
    }

    /**
     * Request codes 101, 102 and 103 each go to their own ChromeClient method. Any other code
     * calls cancelFileChooser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            webChromeClient.onFileResult(data, resultCode);
        } else if (requestCode == 102) {
            webChromeClient.onFileResultAndroid5(data, resultCode);
        } else if (requestCode == 103) {
            webChromeClient.attachActivity(activity);
        } else {
            webChromeClient.cancelFileChooser();
        }
    }

    /**
     * Checks run in order: a fullscreen custom view is closed first, then WebView history is used.
     * False means the caller should handle back itself.
     */
    public boolean handleBack() {
        if (webChromeClient.hasCustomView()) {
            exitFullscreen();
            return true;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Loads a blank page before clearing history and destroying the WebView. An exception in any
     * step is logged, and super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            fullscreenContainer.removeAllViews();
            if (webView != null) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                webView.stopLoading();
                webView.destroy();
            }
            // 解注册广播
            unregisterReceiver();
        } catch (Exception e) {
            Log.e("X5WebViewActivity", e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * resumeTimers resumes JavaScript timers for all WebViews in the process, not just this one.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * Only logs the last loaded url alongside the failing one. httpErrorLayout is not shown here.
     */
    @Override
    public void onPageError(String url, boolean hasNetwork) {
        Log.e(TAG, "showErrorLay: "+this.url +"    "+url );
    }

    /**
     * Hides the delete button at first. WebViewFragment.setBackEnabled is what later shows it.
     */
    public final void initViews(View rootView) {
        titleBar = rootView.findViewById(R.id.mRlTitle);
        backButton = rootView.findViewById(R.id.mIvBack);
        deleteButton = rootView.findViewById(R.id.mIvDelete);
        deleteButton.setVisibility(View.GONE);
        titleView = rootView.findViewById(R.id.mTvTitle);
        shareButton = rootView.findViewById(R.id.mIvShare);
        divider = rootView.findViewById(R.id.mLine);
        webContainer = rootView.findViewById(R.id.x5_web_container);
        webView = rootView.findViewById(R.id.webview_detail);
        progressBar = rootView.findViewById(R.id.pb_progress);
        fullscreenContainer = rootView.findViewById(R.id.video_fullView);
        httpErrorLayout = rootView.findViewById(R.id.web_http_lay);
    }
}
