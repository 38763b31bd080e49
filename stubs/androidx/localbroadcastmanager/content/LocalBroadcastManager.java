// Stand-in for androidx.localbroadcastmanager.content.LocalBroadcastManager: one per application;
// sendBroadcast() delivers the Intent on the main looper to each receiver registered here whose
// IntentFilter matches it.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalBroadcastManager {
    private static LocalBroadcastManager sInstance;

    private final Context mContext;
    private final Handler mHandler;
    private final Map<BroadcastReceiver, IntentFilter> mReceivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) sInstance = new LocalBroadcastManager(app);
        return sInstance;
    }

    public synchronized boolean sendBroadcast(Intent intent) {
        String type = intent.resolveTypeIfNeeded(mContext.getContentResolver());
        List<BroadcastReceiver> targets = new ArrayList<>();
        for (Map.Entry<BroadcastReceiver, IntentFilter> e : mReceivers.entrySet()) {
            if (e.getValue().match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                    intent.getCategories(), "LocalBroadcastManager") >= 0) {
                targets.add(e.getKey());
            }
        }
        for (BroadcastReceiver receiver : targets) {
            mHandler.post(() -> {
                synchronized (this) {
                    if (!mReceivers.containsKey(receiver)) return;
                }
                receiver.onReceive(mContext, intent);
            });
        }
        return !targets.isEmpty();
    }
}
