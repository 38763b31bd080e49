// Stand-in for androidx.fragment.app.m, the obfuscated name of FragmentManager: the manager instances
// an activity (o0(), getSupportFragmentManager()) and a fragment (u()) hand out.
package androidx.fragment.app;

public class m extends FragmentManager {
    m(FragmentActivity host) {
        super(host, null);
    }

    m(Fragment parent) {
        super(null, parent);
    }
}
