// Stand-in for androidx.appcompat.app.ActionBar (returned by getSupportActionBar()): forwards to the
// framework action bar.
package androidx.appcompat.app;

/**
 * Unlike the abstract AndroidX ActionBar: only two setters, forwarded to the framework bar.
 */
public class ActionBar {
    private final android.app.ActionBar mBar;

    ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        mBar.setHomeButtonEnabled(enabled);
    }
}
