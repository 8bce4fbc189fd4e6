package app.common2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal box with a spinner and an optional line of text, shown while a request runs.
 * The show calls show it once: calling them again while it is up leaves the one box. The other
 * method names are the names callers use for the same three things (show, hide, text).
 */
public class LoadingDialog extends Dialog {

    private final LinearLayout mask;
    private final ProgressBar progressBar;
    private final TextView tipsView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = DensityUtils.dp2px(context, 16);
        mask = new LinearLayout(context);
        mask.setOrientation(LinearLayout.VERTICAL);
        mask.setGravity(Gravity.CENTER);
        mask.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(DensityUtils.dp2px(context, 8));
        mask.setBackground(bg);
        progressBar = new ProgressBar(context);
        mask.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tipsView = new TextView(context);
        tipsView.setTextColor(Color.WHITE);
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dp2px(context, 8);
        mask.addView(tipsView, lp);
        setContentView(mask);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
        }
        setCanceledOnTouchOutside(false);
    }

    /** Shows the box unless it is already showing. */
    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void showLoading() {
        showDialog();
    }

    public void hideDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void hideLoading() {
        hideDialog();
    }

    public void dismissDialog() {
        hideDialog();
    }

    public void dismissLoading() {
        hideDialog();
    }

    public boolean isDialogShowing() {
        return isShowing();
    }

    /** The line under the spinner; null or empty hides it. */
    public void setTips(String tips) {
        tipsView.setText(tips);
        tipsView.setVisibility(tips == null || tips.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Callable from any thread, like updateMessage. */
    public void setMessage(String message) {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) setTips(message); else updateMessage(message);
    }

    public void setLoadingText(String text) {
        setTips(text);
    }

    public void setLoadingMessage(String text) {
        setTips(text);
    }

    /** Callable from any thread: upload progress arrives on the uploader's thread. */
    public void updateMessage(String text) {
        tipsView.post(() -> setTips(text));
    }

    /** Like updateMessage: the upload's progress arrives on the uploader's thread. */
    public void setProgressText(String text) {
        updateMessage(text);
    }

    /** Whether back and a tap outside close the box. */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
    }

    public void cancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setCanCancel(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setCancelEnabled(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setLoadingCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    /** Whether a tap outside the box closes it. */
    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    /** Sizes in pixels: the spinner, the text and the gap between them. */
    public void setMaskSize(int progressSize, int textSize, int gap) {
        ViewGroup.LayoutParams p = progressBar.getLayoutParams();
        p.width = progressSize;
        p.height = progressSize;
        progressBar.setLayoutParams(p);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((LinearLayout.LayoutParams) tipsView.getLayoutParams()).topMargin = gap;
        mask.requestLayout();
    }

    public void setSize(int progressSize, int textSize, int gap) {
        setMaskSize(progressSize, textSize, gap);
    }

    public void setSizes(int progressSize, int textSize, int gap) {
        setMaskSize(progressSize, textSize, gap);
    }

    public void setStyle(int progressSize, int textSize, int gap) {
        setMaskSize(progressSize, textSize, gap);
    }

    public void setDimensions(int progressSize, int textSize, int gap) {
        setMaskSize(progressSize, textSize, gap);
    }
}
