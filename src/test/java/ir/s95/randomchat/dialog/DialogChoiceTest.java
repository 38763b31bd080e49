/*
 * Robolectric tests of two choice dialogs, shown through the fragment manager of a host activity
 * that implements both dialogs' listeners and records each callback as text in calls. The tests
 * click rows and buttons on the shown AlertDialog and idle the main looper so the fragment work
 * runs. They then check the exact calls and that the dialog closed.
 */
package ir.s95.randomchat.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogChoiceTest {

    public static class Host extends FragmentActivity
            implements AlcoholViewsDialog.OnAlcoholViewsSelectedListener, MediaSourceDialog2.MediaSourceListener {
        /**
         * Calls are kept in order, so a test can check that only the expected callback ran, and
         * only once.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onAlcoholViewsSelected(int selected) {
            calls.add("alcohol " + selected);
        }

        @Override
        public void onGalleryClick() {
            calls.add("gallery");
        }

        @Override
        public void onCameraClick() {
            calls.add("camera");
        }

        @Override
        public void onVideoGalleryClick() {
            calls.add("video");
        }
    }

    private Host host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void singleChoiceDialogReportsTheCheckedRowOnOk() {
        AlcoholViewsDialog dialog = new AlcoholViewsDialog();
        Bundle args = new Bundle();
        // position picks the row already checked when the dialog opens, row 2 here, as checked
        // below.
        args.putInt("position", 2);
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "alcohol");

        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        ListView list = shown.getListView();
        assertEquals(6, list.getCount());
        assertEquals(2, list.getCheckedItemPosition());

        // Tapping row 4 only checks it; the host hears nothing until OK, and then gets alcohol 4
        // alone.
        list.performItemClick(null, 4, 4);
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click and the dismissal, after which the fragment is
        // no longer added.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("alcohol 4"), host.calls);
        assertFalse(shown.isShowing());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void listDialogReportsTheTappedRow() {
        new MediaSourceDialog2().show(host.getSupportFragmentManager(), "media");

        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = shown.getListView();
        assertEquals(3, list.getCount());
        // On this plain list one tap reports row 1 as the camera choice and closes the dialog
        // without any button.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("camera"), host.calls);
        assertFalse(shown.isShowing());
    }
}
