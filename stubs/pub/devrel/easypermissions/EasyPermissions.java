// Stand-in for pub.devrel.easypermissions.EasyPermissions: checks and asks for runtime permissions
// through the platform.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class EasyPermissions {
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            // EasyPermissions returns true below Android 6.0, while this stub always calls
            // checkSelfPermission, which those versions lack.
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // The rationale is shown by the platform's own permission dialog only.
    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        host.requestPermissions(perms, requestCode);
    }
}
