package ir.s95.randomchat.call.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The video-call screen. activeActivity is the running one, which the restart push finishes.
 */
public class CallActivity extends Activity {

    public static Activity activeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeActivity = this;
    }

    /**
     * The permissions of the list that are not granted yet; empty when all are.
     */
    public static String[] getUngrantedPermissions(String[] permissions, Activity activity) {
        List<String> ungranted = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                ungranted.add(permission);
            }
        }
        return ungranted.toArray(new String[0]);
    }
}
