package permissiondialog;

import android.content.Context;

/**
 * How the app shows its "permission needed, open settings" dialog; set once by the application.
 */
public class PermissionDialogConfig {

    public interface ShowDialogAction {
        void show(Context context);
    }

    private static ShowDialogAction showDialogAction;

    public static void setShowDialogAction(ShowDialogAction action) {
        showDialogAction = action;
    }

    /** Shows the dialog through the action set by the application; nothing when none is set. */
    public static void showDialog(Context context) {
        if (showDialogAction != null && context != null) {
            showDialogAction.show(context);
        }
    }
}
