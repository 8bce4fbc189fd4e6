/*
 * Callbacks the web clients use to drive the hosting screen: fullscreen video container, loading
 * and footer visibility, title, back button, progress, errors and offline notice.
 */
package app.webui;

import android.view.View;
import android.widget.FrameLayout;

public interface WebHost {

    void addFullscreenView(View view);

    FrameLayout getVideoContainer();

    void setLoadingVisibility(int visibility);

    void setFooterVisibility(int visibility);

    void setTitle(String title);
    void setBackEnabled(boolean enabled);
    void setProgress(int progress);

    /**
     * 网页加载异常
     */
    void onPageError(String url, boolean hasNetwork);

    void showNoNetwork();

}
