/*
 * Lays out activity_chat, keeps its title, status and photo views in static fields, and hosts a
 * ChatFragment. The photo-source dialog's two choices are passed straight to that fragment.
 */
package ir.s95.randomchat;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;
import ir.s95.randomchat.dialog.PhotoSourceDialog;

/**
 * Hosts ChatFragment, which reads the extras the conversations list passes from this activity's
 * intent and sets its result on it. The partner's photo, name and status row sits under the action
 * bar; its views are static because the fragment reaches them by class name, so they are found
 * before the fragment is added.
 */
public class ChatActivity extends HostActivity implements PhotoSourceDialog.OnPhotoSourceListener {

    /**
     * Static, so each new ChatActivity overwrites them and they keep pointing at the latest one's
     * views.
     */
    public static TextView titleText;
    public static TextView statusText;
    public static ImageView photoView;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_chat);

        titleText = (TextView) findViewById(R.id.title_text);
        statusText = (TextView) findViewById(R.id.status_text);
        photoView = (ImageView) findViewById(R.id.photo_view);
    }

    @Override
    protected Fragment newFragment() {
        return new ChatFragment();
    }

    /**
     * The cast expects currentFragment to be a ChatFragment, as newFragment creates.
     */
    @Override
    public void onGallerySelected() {
        ((ChatFragment) currentFragment).openGallery();
    }

    @Override
    public void onCameraSelected() {
        ((ChatFragment) currentFragment).openCamera();
    }
}
