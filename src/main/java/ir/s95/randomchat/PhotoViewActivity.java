/*
 * Loads the image at the "imgUrl" extra into a single ImageView using the app's shared Volley
 * image loader.
 */
package ir.s95.randomchat;

import android.os.Bundle;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.base.ProgressActivity;

/**
 * Shows one chat photo, the one at the "imgUrl" extra, across the screen.
 */
public class PhotoViewActivity extends ProgressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_view);

        ImageView photo = (ImageView) findViewById(R.id.photo_image);
        // The same loading drawable serves as both placeholder and error image, so a failed load
        // keeps showing it.
        App.getInstance().getImageLoader().get(getIntent().getStringExtra("imgUrl"),
                ImageLoader.getImageListener(photo, R.drawable.img_loading, R.drawable.img_loading));
    }
}
