/*
 * Offers gallery or camera as an image source. A tap closes the list and calls the matching
 * no-argument method on the host, which must implement OnPhotoSourceListener. It reads no
 * arguments. MediaSourceDialog extends it, and its listener interface extends this one, so a host
 * of either dialog passes the cast.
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

public class PhotoSourceDialog extends DialogFragment implements Constants {

    OnPhotoSourceListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
        // Adapter order fixes the meaning of which: 0 is gallery and 1 is camera.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        arrayAdapter.add(getString(R.string.action_gallery));
        arrayAdapter.add(getString(R.string.action_camera));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only index 0 picks the gallery; every other index falls through to the camera.
                switch(which){
                    case 0:
                        listener.onGallerySelected();
                        break;
                    default:
                        listener.onCameraSelected();
                        break;
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface makes this cast fail, and the exception is rethrown
            // with the activity's description.
            listener = (OnPhotoSourceListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    public interface OnPhotoSourceListener {
        void onGallerySelected();
        void onCameraSelected();
    }
}
