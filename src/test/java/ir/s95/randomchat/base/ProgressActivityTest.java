/*
 * Robolectric test of ProgressActivity through a host that shows progress in onCreate: exactly one
 * ProgressDialog with the wait message appears, a second showProgress reuses it, and
 * dismissProgress hides it.
 */
package ir.s95.randomchat.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.s95.randomchat.R;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

    /** Shows the progress on its start. */
    public static class Host extends ProgressActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_deactivate);
            showProgress();
        }
    }

    @Test
    public void showsOneProgressDialogUntilDismissed() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        // getLatestDialog gives the most recently shown dialog, here the one opened during
        // onCreate.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        // The message is compared with the string resource rather than fixed text, so the check
        // holds in any locale.
        assertEquals(host.getString(R.string.msg_wait_a_moment_please),
                shadowOf((ProgressDialog) progress).getMessage().toString());

        host.showProgress();
        // Still the same object, so the second call opened no new dialog.
        assertEquals(progress, ShadowDialog.getLatestDialog());
        host.dismissProgress();
        assertFalse(progress.isShowing());
    }
}
