/*
 * Shows a document named by the "filePath" and "fileExt" intent extras. onCreate reads the extras,
 * sets the title from the path, builds a cancelable loading dialog and then calls loadDocument. An
 * http or https path is first downloaded into a cache directory while the dialog shows, and any
 * other path is used as it is. In both cases resolvedPath is set before previewRunnable runs,
 * which collects the path, extension, a temp directory and the content area's height into a
 * Bundle. releaseResources clears the content area once, when the activity finishes or is
 * destroyed.
 */
package com.lk.produce.core.doc;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.common2.AppFacade;
import app.common2.AppUtils;
import app.common2.LoadingDialog;

import download.FileDownloader;

import com.example.commonsdk.widget.CommonTitleView;
import com.lk.produce.R;
import com.lk.produce.core.http.CommonCallback;

import java.io.File;

import com.jaeger.library.StatusBarUtil;

public class TbsDocPreviewActivity extends AppCompatActivity {
    public FrameLayout contentLayout;

    public String fileExt;
    public String filePath;
    /**
     * Local file to preview: the downloaded copy for remote URLs, otherwise filePath itself; it
     * must be set before previewRunnable reads it.
     */
    public String resolvedPath;

    public LoadingDialog loadingDialog;

    /**
     * Keeps the content views from being removed twice, since releaseResources can run from
     * onPause (when finishing) and again from onDestroy.
     */
    public boolean viewRemoved = false;

    /**
     * The dialog is dismissed on every call, but contentLayout is cleared only on the first; after
     * a finish, onPause does both and the later onDestroy repeats only the dismiss.
     */
    public final void releaseResources() {
        loadingDialog.dismissLoading();
        if (viewRemoved) {
            return;
        }
        contentLayout.removeAllViews();
        viewRemoved = true;
    }

    public final void initViews() {
        contentLayout = findViewById(R.id.content);

        CommonTitleView titleView = findViewById(R.id.docPreviewTitle);
        // For "/docs/report.pdf" the title becomes "report.pdf"; if the path yields no last
        // segment, the full path is shown instead.
        String name = Uri.parse(filePath).getLastPathSegment();
        titleView.setTitle(TextUtils.isEmpty(name) ? filePath : name);
    }

    public final void loadDocument(String filePath, String fileExt) {
        if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
            File cacheDir = AppUtils.INSTANCE.getCacheDirectory(this, "doc_preview_tbs");
            FileDownloader fileDownloader = new FileDownloader(this, cacheDir, new FileDownloader.Callback() {
                @Override
                public void onStart() {
                    loadingDialog.showLoading();
                }

                @Override
                public void onSuccess(File file) {
                    // resolvedPath is set before previewRunnable runs, so the preview sees the
                    // downloaded file and not the URL.
                    resolvedPath = file.getAbsolutePath();
                    loadingDialog.dismissLoading();
                    previewRunnable.run();
                }

                @Override
                public void onError(Exception exception) {
                    // A new CommonCallback is used only for its handleException mapping, which
                    // turns the exception into a user-facing message; after a failed download no
                    // preview runs.
                    CommonCallback<Object> callback = new CommonCallback<>();
                    AppFacade.showCenteredMessage(TbsDocPreviewActivity.this, callback.handleException(exception));
                    loadingDialog.dismissLoading();
                }
            });
            fileDownloader.start(filePath);
        } else {
            resolvedPath = filePath;
            previewRunnable.run();
        }
    }

    /**
     * Being a field initializer, it exists before onCreate calls loadDocument.
     */
    public final Runnable previewRunnable = new Runnable() {
        private void putContentHeight(Bundle bundle) {
            bundle.putInt("set_content_view_height", contentLayout.getHeight());
        }

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("filePath", resolvedPath);
            bundle.putString("fileExt", fileExt);
            File dir = getExternalFilesDir("temp");
            bundle.putString("tempPath", dir.getAbsolutePath());
            // The height is read inside post, after the content layout has been measured; read
            // directly during onCreate it would still be 0.
            contentLayout.post(() -> putContentHeight(bundle));
        }
    };

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                contentLayout.getWidth();
                contentLayout.getHeight();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_preview_tbs);

        filePath = getIntent().getStringExtra("filePath");
        fileExt = getIntent().getStringExtra("fileExt");
        initViews();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadingMessage(getString(R.string.loading_hint));
        loadingDialog.setLoadingCancelable(true);
        loadDocument(filePath, fileExt);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing while finishing frees the content views before onDestroy; viewRemoved stops
        // the later onDestroy call from clearing them again.
        if (this.isFinishing()) {
            releaseResources();
        }
    }
}
