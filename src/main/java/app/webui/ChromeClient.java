/*
 * Forwards WebView browser-chrome events to a WebHost: page progress and titles, fullscreen custom
 * views such as video, and file-chooser results. The activity used for orientation changes and
 * inflation is taken from the host at construction. onShowCustomView and onHideCustomView share
 * customView and customViewCallback, and a chooser opened through onShowFileChooser stays pending
 * until onFileResultAndroid5 or cancelFileChooser answers it.
 */
package app.webui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.example.commonsdk.R;

public class ChromeClient extends WebChromeClient {

    public WebHost host;
    public View customView;
    public View loadingProgressView;

    public CustomViewCallback customViewCallback;

    public ValueCallback<Uri[]> uploadMessageAndroid5;
    public ValueCallback<Uri> uploadMessage;

    public Activity activity;

    /**
     * A Fragment host supplies its current activity; any other host is cast to Activity, which
     * throws ClassCastException if it is neither.
     */
    public ChromeClient(WebHost host){
        this.host = host;
        if (host instanceof Fragment) {
            activity = ((Fragment)host).getActivity();
        } else {
            activity = (Activity)host;
        }
    }

    public void attachActivity(Activity activity) {
    }

    public boolean hasCustomView() {
        return customView != null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated once and reused for every later request.
        if (loadingProgressView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            loadingProgressView = inflater.inflate(R.layout.video_loading_progress,null);
        }
        return loadingProgressView;
    }

    /**
     * Undoes onShowCustomView: restores portrait, removes the view from the host's video
     * container, hides loading, tells the page through the saved callback and shows the footer
     * again. Does nothing when no custom view is showing.
     */
    public void onHideCustomView() {
        if (customView == null)
            return;

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        customView.setVisibility(View.GONE);

        if (host.getVideoContainer() != null){
            host.getVideoContainer().removeView(customView);
        }
        customView = null;

        host.setLoadingVisibility(View.GONE);
        customViewCallback.onCustomViewHidden();
        host.setFooterVisibility(View.VISIBLE);
    }

    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        host.setProgress(newProgress);
    }

    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // Titles that, once trimmed, start with "http" or contain "about:blank" or "storage" are
        // not shown, so such a title leaves the previous one in place.
        if (title != null && !title.trim().startsWith("http") && !title.trim().contains("about:blank") && !title.trim().contains("storage")) {
            host.setTitle(title);
        }
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        host.setFooterVisibility(View.INVISIBLE);
        // One custom view at a time: a second request is declined at once, though the orientation
        // and footer changes above still apply.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        } else {
            host.addFullscreenView(view);
            customView = view;
            customViewCallback = callback;
            host.setLoadingVisibility(View.VISIBLE);
        }
    }

    /**
     * Returning true tells the WebView the app handles the chooser, so the stored callback must
     * later get a value through onFileResultAndroid5 or cancelFileChooser.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        setUploadCallbackAndroid5(valueCallback);
        return true;

    }

    //下面一对函数来处理上传给input type=file的uri
    public void cancelFileChooser() {
        if (uploadMessageAndroid5 != null) {
            uploadMessageAndroid5.onReceiveValue(new Uri[]{});
            uploadMessageAndroid5 = null;
        }
    }

    public void onFileResult(Intent intent, int resultCode) {
        Log.i("x5Chrome", "mUploadMessage : " + resultCode);
        if (uploadMessage == null) {
            return;
        }
        Log.i("x5Chrome", "mUploadMessage 2 : " + resultCode);
        // A resultCode of -1 is Activity.RESULT_OK; any other code, or a null intent, delivers
        // null. The callback is then cleared so it is answered once.
        Uri data = intent == null || resultCode != -1 ? null : intent.getData();
        uploadMessage.onReceiveValue(data);
        uploadMessage = null;
    }

    public void onFileResultAndroid5(Intent intent, int resultCode) {
        Log.i("x5Chrome", "mUploadMessageForAndroid5 :" + resultCode);
        if (uploadMessageAndroid5 == null) {
            return;
        }

        Log.i("x5Chrome", "mUploadMessageForAndroid5   2: " + resultCode);

        Uri data = null;
        if (intent != null && resultCode == -1) {
            data = intent.getData();
        }

        // A missing result is sent as an empty array rather than null.
        if (data != null) {
            uploadMessageAndroid5.onReceiveValue(new Uri[]{data});
        } else {
            uploadMessageAndroid5.onReceiveValue(new Uri[]{});
        }
        uploadMessageAndroid5 = null;
    }

    public final void setUploadCallbackAndroid5(ValueCallback<Uri[]> valueCallback5){
        this.uploadMessageAndroid5 = valueCallback5;
    }
}
