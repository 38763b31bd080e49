// Stand-in for com.facebook.f_2 (the Facebook SDK's CallbackManager, obfuscated name): with no
// sign-in service, no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public class f_2 {
    public static class a_2 {
        public static f_2 a() {
            return new f_2();
        }
    }

    public boolean j0(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
