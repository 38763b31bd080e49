// Stand-in for com.facebook.FacebookSdk (Facebook SDK): getApplicationContext() is the context of the
// running application.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public class FacebookSdk {
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
