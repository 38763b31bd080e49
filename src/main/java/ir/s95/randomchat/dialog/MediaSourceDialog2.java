/*
 * Shows a three-row list of media sources and tells the host activity which row was tapped,
 * through one of three callbacks. onAttach stores the host as the listener before the dialog is
 * built. onCreateDialog then fills an adapter whose click handler picks the callback by row index.
 * There are no OK or Cancel buttons, so a tap on a row is the only result.
 */
package ir.s95.randomchat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import ir.s95.randomchat.R;
import ir.s95.randomchat.menu.Constants;

public class MediaSourceDialog2 extends DialogFragment implements Constants {
    /**
     * Holds the host activity, cast in onAttach; the row click handler calls it without a null
     * check, so it must be set before any tap.
     */
    MediaSourceListener listener;

    public interface MediaSourceListener {
        void onGalleryClick();

        void onCameraClick();

        void onVideoGalleryClick();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);

        // The order of these rows fixes the index mapping in the switch below: gallery is 0,
        // camera is 1, video gallery is 2.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        arrayAdapter.add(getString(R.string.action_gallery));
        arrayAdapter.add(getString(R.string.action_camera));
        arrayAdapter.add(getString(R.string.action_video_gallery));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        listener.onGalleryClick();
                        break;
                    case 1:
                        listener.onCameraClick();
                        break;
                    // Index 2 lands here, and so would any higher index; for example, tapping the
                    // third row calls onVideoGalleryClick.
                    default:
                        listener.onVideoGalleryClick();
                        break;
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement MediaSourceListener makes this cast fail, and the
        // rethrown exception carries the activity's toString.
        try {
            listener = (MediaSourceListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }
}
