// Stand-in for com.facebook.o (the Facebook SDK's FacebookSdk, obfuscated name): e() is
// getApplicationContext, the context of the running application.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public class o {
    public static Context e() {
        return ActivityThread.currentApplication();
    }
}
