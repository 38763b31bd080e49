// Stand-in for androidx.core.app.ActivityCompat: the runtime-permission helpers, on the framework
// Activity (results come back to the activity's onRequestPermissionsResult).
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // This needs API 23, while ActivityCompat also answers on older releases.
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
