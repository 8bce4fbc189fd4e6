/*
 * Controls navigation in a WebView on behalf of a WebHost. sms:, tel: and amihexin: links are
 * handed to other apps instead of being loaded, and after each page finishes the host gets the
 * connectivity and back-navigation state while a control on the document-preview page is hidden.
 * Resource errors set hasError and are reported to the host. BaseWebViewFragment's initialized
 * flag is consumed by the first history update, which clears the back stack.
 */
package app.webui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.example.commonsdk.web.BaseWebViewFragment;

import java.net.URISyntaxException;

import app.common2.NetworkUtils2;

public class WebClient extends WebViewClient {
    /**
     * Set on any resource error; nothing in this class clears it.
     */
    public boolean hasError = false;

    public Activity activity;
    public Fragment fragment;
    public WebHost host;

    public WebClient(WebHost webHost) {
        // fragment is set only for a Fragment host; activity is set for a Fragment or Activity
        // host, and is captured once at construction.
        host = webHost;
        if (webHost instanceof Fragment) {
            Fragment fragment = (Fragment)webHost;
            activity = fragment.getActivity();
            this.fragment = fragment;
        } else if (webHost instanceof Activity) {
            activity = (Activity) webHost;
        }
    }

    /**
     * Sends the intent as a VIEW action in a new task; any failure, including no matching app, is
     * printed and ignored.
     */
    public final void startExternalIntent(Intent intent) {
        try{
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        super.doUpdateVisitedHistory(webView, url, isReload);
        Log.i("anyway", "doUpdateVisitedHistory: " + url);
        // One-shot: the first history update after the fragment sets initialized clears the back
        // stack, so Back cannot return to earlier pages, and the flag is reset so later
        // navigations keep their history.
        if (fragment instanceof BaseWebViewFragment && ((BaseWebViewFragment) fragment).initialized) {
            ((BaseWebViewFragment) fragment).initialized = false;
            webView.clearHistory();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (host != null) {
            // Runs on every finished load; the back button follows the WebView's own history.
            if (!NetworkUtils2.isNetworkConnected(activity)) host.showNoNetwork();
            host.setBackEnabled(webView.canGoBack());
            if (url.startsWith("https://preview.example:9444/onlinePreview?url=")) { //文档预览
                // The injected script hides each img element whose title equals the given text.
                webView.loadUrl("javascript:(function () {\n" +
                        "            var objs = document.getElementsByTagName(\"img\");\n" +
                        "            for (let i = 0; i < objs.length; i++) {\n" +
                        "                if (objs[i].title === \"使用PDF预览\") {\n" +
                        "                    objs[i].style.display = \"none\";\n" +
                        "                }\n" +
                        "            }\n" +
                        "        })()");
            }
        }
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The default handling cancels the load on a certificate error.
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        super.onScaleChanged(webView, oldScale, newScale);
        // A jump of more than 7 in one step resets the initial scale to the inverse ratio as a
        // percentage: 1.0 to 9.0 gives (1 / 9) * 100 = 11.
        if (newScale - oldScale > 7.0f) {
            webView.setInitialScale((int) ((oldScale / newScale) * 100.0f));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false lets the WebView load the URL itself; true means the app handled it.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // sms: opens a messaging app via SENDTO and tel: a dialer via VIEW; both count as handled
        // even when no app is found, in which case the exception is only printed.
        if (url.startsWith("sms:")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            try {
                webView.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                webView.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        // The URL is parsed as an intent URI. Component and selector are cleared and BROWSABLE is
        // added, so it resolves only like a browsable link. If nothing resolves, the WebView
        // handles the URL. A malformed URI is printed and left to the WebView.
        if (url.startsWith("amihexin:")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    startExternalIntent(intent);
                    return true;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // This callback also fires for failed subresources, not only the main page, so hasError
        // may be set while the page itself loaded; the host is always told hasNetwork is true.
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        String url = webResourceRequest.getUrl().toString();
        hasError = true;
        if (host != null) host.onPageError(url, true);
    }
}
