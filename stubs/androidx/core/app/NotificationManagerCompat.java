// Stand-in for androidx.core.app.NotificationManagerCompat: the project only calls from(), and posts
// through the framework NotificationManager itself.
package androidx.core.app;

import android.content.Context;

public class NotificationManagerCompat {
    public static NotificationManagerCompat from(Context context) {
        // The context is ignored, and the returned object has nothing to call, unlike the
        // library's manager.
        return new NotificationManagerCompat();
    }
}
