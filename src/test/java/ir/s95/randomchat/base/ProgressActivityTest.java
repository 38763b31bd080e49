package ir.s95.randomchat.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.s95.randomchat.R;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

    public static class Page extends Fragment {
        @Override
        public View t0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText("page");
            return view;
        }
    }

    /** Hosts a fragment in container_body the way DeactivateActivity does, and shows the progress. */
    public static class Host extends ProgressActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_deactivate);
            o0().i().p(R.id.container_body, new Page()).h();
            showProgress();
        }
    }

    @Test
    public void showsItsFragmentAndProgressDialog() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        ViewGroup body = host.findViewById(R.id.container_body);
        assertEquals(1, body.getChildCount());
        assertEquals("page", ((TextView) body.getChildAt(0)).getText().toString());

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        assertEquals(host.getString(R.string.msg_wait_a_moment_please),
                shadowOf((ProgressDialog) progress).getMessage().toString());

        host.showProgress();
        assertEquals(progress, ShadowDialog.getLatestDialog());
        host.dismissProgress();
        assertFalse(progress.isShowing());
    }
}
