// Stand-in for com.facebook.i0.a.a_2 (a Facebook SDK utility, obfuscated name): a(r) queues r on the
// Android main thread.
package com.facebook.i0.a;

import android.os.Handler;
import android.os.Looper;

public class a_2 {
    public static void a(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
