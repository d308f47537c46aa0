/*
 * Static helpers for runtime permission checks and requests, which fall back to install-time
 * behaviour below API level 23.
 */
package co.miririo.android.zuperforms.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

public class PermissionUtils {

    /**
     * True on API 23 and later, where permissions are granted at runtime; each helper below
     * branches on this.
     */
    public static boolean supportsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    public static boolean hasPermission(Activity activity, String permission) {
        if (supportsRuntimePermissions()) {
            return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Below API 23 permissions are granted at install, so this reports them as held.
            return true;
        }
    }


    /**
     * Returns false at the first permission not held; an empty array returns true.
     */
    public static boolean hasPermissions(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                return false;
            }
        }

        return true;
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        // Below API 23 nothing is requested, so no permission result callback follows.
        if (supportsRuntimePermissions()) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }


    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (supportsRuntimePermissions()) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        // Older platforms never show a rationale, because permissions cannot be refused at
        // runtime.
        return false;
    }



}
