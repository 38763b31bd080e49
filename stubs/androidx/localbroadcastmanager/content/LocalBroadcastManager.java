// Stand-in for androidx.localbroadcastmanager.content.LocalBroadcastManager: one per application.
// The code only sends through it and registers no receiver here, so sendBroadcast() reaches no one
// and answers false, as the library does when no registered filter matches.
package androidx.localbroadcastmanager.content;

import android.content.Context;
import android.content.Intent;

public class LocalBroadcastManager {
    private static final LocalBroadcastManager sInstance = new LocalBroadcastManager();

    private LocalBroadcastManager() {
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return sInstance;
    }

    public boolean sendBroadcast(Intent intent) {
        return false;
    }
}
