/*
 * Both factories return an update prompt that has not been shown yet, and the caller shows it. The
 * confirm button runs an optional action. A skip button is added only when there is a cancel
 * action. The patch prompt also puts the patch size into its button label and gives the
 * full-package action to the dialog as its click action.
 */
package app.update;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.StringRes;

/**
 * Builds the update prompts. A null cancel action makes the update mandatory: no skip button.
 */
public class DialogHelper {

    public static Dialog createConfirmDialog(Activity activity, String title, String message,
                                             @StringRes int confirmTextRes, Runnable onConfirm,
                                             Runnable onCancel) {
        UpdateDialog dialog = new UpdateDialog(activity, title, message, true);
        // A null onConfirm is accepted, and the button then runs nothing from here.
        dialog.setConfirmButton(confirmTextRes, (d, which) -> {
            if (onConfirm != null) {
                onConfirm.run();
            }
        });
        // When there is no cancel action, no skip button is added at all, so the user can only
        // confirm.
        if (onCancel != null) {
            dialog.setSkipButton(com.lk.produce.R.string.cancel, (d, which) -> onCancel.run());
        }
        return dialog;
    }

    /**
     * The patch-or-full prompt: confirm downloads the patch, the full-package link in the text
     * runs {@code onFull}.
     */
    public static Dialog createPatchDialog(Activity activity, String title, String message, String version,
                                           String fullSize, String patchSize, String savedSize,
                                           Runnable onPatch, Runnable onCancel, Runnable onFull) {
        // A null version is passed on as an empty string. The three sizes are passed on as given.
        UpdateConfirmDialog dialog = new UpdateConfirmDialog(activity, title, message,
                version == null ? "" : version, fullSize, patchSize, savedSize, true);
        // The label shows the patch size text as it is, so a patchSize of "2.1M" gives
        // "增量更新(2.1M)".
        dialog.setConfirmButton("增量更新(" + patchSize + ")", (d, which) -> {
            if (onPatch != null) {
                onPatch.run();
            }
        });
        if (onCancel != null) {
            dialog.setSkipButton(com.lk.produce.R.string.cancel, (d, which) -> onCancel.run());
        }
        // onFull is passed on even when it is null.
        dialog.setClickAction(onFull);
        return dialog;
    }
}
