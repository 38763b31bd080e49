// Stand-in for androidx.core.app.a_2, the obfuscated name of ActivityCompat: q() is
// requestPermissions, r() shouldShowRequestPermissionRationale.
package androidx.core.app;

import android.app.Activity;

public class a_2 {
    public static void q(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean r(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
