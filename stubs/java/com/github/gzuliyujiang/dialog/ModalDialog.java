// Stand-in for AndroidPicker's ModalDialog (com.github.gzu-liyujiang.AndroidPicker:Common), not served: a bottom
// dialog with cancel and OK over the body the subclass builds. The buttons take the ids wheel_picker_cancel and
// wheel_picker_ok when the app's resources define them.
package com.github.gzuliyujiang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class ModalDialog extends Dialog {
    protected Activity activity;

    /** Builds the body here, so the subclass's wheels exist as soon as the dialog is constructed. */
    public ModalDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = button(activity, "wheel_picker_cancel", android.R.string.cancel);
        TextView ok = button(activity, "wheel_picker_ok", android.R.string.ok);
        View space = new View(activity);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(ok);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(createBodyView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(v -> {
            onCancel();
            dismiss();
        });
        ok.setOnClickListener(v -> {
            onOk();
            dismiss();
        });
    }

    protected abstract View createBodyView();

    protected abstract void onCancel();

    protected abstract void onOk();

    private static TextView button(Context context, String idName, int text) {
        TextView view = new TextView(context);
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        view.setId(id != 0 ? id : View.generateViewId());
        view.setText(text);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
