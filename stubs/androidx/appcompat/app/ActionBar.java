// Stand-in for androidx.appcompat.app.ActionBar (returned by getSupportActionBar()/y0()): forwards to
// the framework action bar. t() is setDisplayHomeAsUpEnabled, x() setHomeButtonEnabled.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar mBar;

    ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    public void t(boolean showHomeAsUp) {
        mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void x(boolean enabled) {
        mBar.setHomeButtonEnabled(enabled);
    }
}
