package ir.s95.randomchat;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import ir.s95.randomchat.base.ProgressActivity;
import ir.s95.randomchat.dialog.PhotoSourceDialog;

/**
 * Hosts ChatFragment, which reads the extras the conversations list passes from this activity's
 * intent and sets its result on it. The partner's photo, name and status row sits under the action
 * bar; its views are static because the fragment reaches them by class name, so they are found
 * before the fragment is added.
 */
public class ChatActivity extends ProgressActivity implements PhotoSourceDialog.OnPhotoSourceListener {

    public static TextView titleText;
    public static TextView statusText;
    public static ImageView photoView;

    ChatFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        titleText = (TextView) findViewById(R.id.title_text);
        statusText = (TextView) findViewById(R.id.status_text);
        photoView = (ImageView) findViewById(R.id.photo_view);

        if (savedInstanceState != null)
            fragment = (ChatFragment) o0().d0(savedInstanceState, "currentFragment");
        else
            fragment = new ChatFragment();

        o0()
            .i().p(R.id.container_body, fragment)
            .h();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        o0().J0(outState, "currentFragment", fragment);
    }

    @Override
    public void onGallerySelected() {
        fragment.openGallery();
    }

    @Override
    public void onCameraSelected() {
        fragment.openCamera();
    }
}
