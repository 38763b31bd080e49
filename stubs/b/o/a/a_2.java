// Stand-in for b.o.a.a_2, the obfuscated name of LocalBroadcastManager: b() is getInstance, d()
// sendBroadcast; both go to the one LocalBroadcastManager of the application.
package b.o.a;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class a_2 {
    private final LocalBroadcastManager mManager;

    private a_2(LocalBroadcastManager manager) {
        mManager = manager;
    }

    public static a_2 b(Context context) {
        return new a_2(LocalBroadcastManager.getInstance(context));
    }

    public void d(Intent intent) {
        mManager.sendBroadcast(intent);
    }
}
