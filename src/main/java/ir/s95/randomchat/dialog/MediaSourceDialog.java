package ir.s95.randomchat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.b_2;
import androidx.fragment.app.c_2;

import ir.s95.randomchat.R;
import ir.s95.randomchat.menu.Constants;

/**
 * Offers gallery or camera. No title or buttons are set, so a tap on an entry is the only way a
 * choice reaches the host.
 */
public class MediaSourceDialog extends c_2 implements Constants {

    OnMediaSourceListener listener;

    @Override
    public Dialog S1(Bundle savedInstanceState) {
        b_2.a_2 builder = new b_2.a_2(o(), R.style.AlertDialogDirectionRight);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(o(), android.R.layout.simple_list_item_1);
        // The add order defines which: gallery is 0 and camera is 1.
        arrayAdapter.add(R(R.string.action_gallery));
        arrayAdapter.add(R(R.string.action_camera));

        builder.c(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only 0 maps to gallery. Any other index goes to camera.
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
        return builder.a();
    }

    @Override
    public void l0(Activity activity) {
        super.l0(activity);
        try {
            // The host activity must implement OnMediaSourceListener, or a ClassCastException is
            // thrown here.
            listener = (OnMediaSourceListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    public interface OnMediaSourceListener {
        void onGallerySelected();
        void onCameraSelected();
    }
}
