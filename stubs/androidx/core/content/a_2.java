// Stand-in for androidx.core.content.a_2, the obfuscated name of ContextCompat: a() is
// checkSelfPermission.
package androidx.core.content;

import android.content.Context;

public class a_2 {
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
