/*
 * Hosts AddPhotoFragment and adds the new-photo menu to its action bar. Source choices from
 * MediaSourceDialog2 arrive here as the activity's listener callbacks, and each is forwarded to
 * the hosted fragment's matching picker or camera method.
 */
package ir.s95.randomchat;

import android.view.Menu;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;
import ir.s95.randomchat.dialog.MediaSourceDialog2;

/**
 * The new gallery item screen: AddPhotoFragment under the post action, which the fragment
 * handles; the media source picked in the fragment's dialog is handed on to it.
 */
public class NewPhotoActivity extends HostActivity implements MediaSourceDialog2.MediaSourceListener {

    @Override
    protected Fragment newFragment() {
        return new AddPhotoFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_photo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * currentFragment is assumed to be the AddPhotoFragment made by newFragment, so the cast holds
     * only while this activity hosts that fragment.
     */
    @Override
    public void onGalleryClick() {
        ((AddPhotoFragment) currentFragment).openImagePicker();
    }

    @Override
    public void onCameraClick() {
        ((AddPhotoFragment) currentFragment).openCamera();
    }

    @Override
    public void onVideoGalleryClick() {
        ((AddPhotoFragment) currentFragment).openVideoPicker();
    }
}
