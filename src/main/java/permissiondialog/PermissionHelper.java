package permissiondialog;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Reacts to permission results: a permission refused for good (the system will not ask again)
 * brings up the dialog that leads to the app's settings.
 */
public class PermissionHelper {

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        if (activity == null || permissions == null || grantResults == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                PermissionDialogConfig.showDialog(activity);
                return;
            }
        }
    }
}
