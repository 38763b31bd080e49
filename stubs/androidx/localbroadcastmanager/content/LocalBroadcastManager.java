// Stand-in for androidx.localbroadcastmanager.content.LocalBroadcastManager: one per application.
// sendBroadcast() hands the intent, on the main thread's next turn as the library does, to each
// registered receiver whose filter has its action, and answers whether there was one.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalBroadcastManager {
    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> mReceivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        // A different application context replaces the instance and drops its receivers here; the
        // library keeps its first instance.
        if (sInstance == null || sInstance.mAppContext != context.getApplicationContext()) {
            sInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registering the same receiver again replaces its filter here, while the library keeps
        // every registration.
        mReceivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        mReceivers.remove(receiver);
    }

    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean found = false;
        for (final Map.Entry<BroadcastReceiver, IntentFilter> entry : mReceivers.entrySet()) {
            // Only the action is matched here; the library's IntentFilter.match also checks type,
            // scheme, data and categories.
            if (entry.getValue().hasAction(intent.getAction())) {
                found = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // as in the library, a receiver unregistered meanwhile gets nothing
                        if (mReceivers.containsKey(entry.getKey())) entry.getKey().onReceive(mAppContext, intent);
                    }
                });
            }
        }
        return found;
    }
}
