// Stands in for Volley's toolbox.ImageLoader (App hands one out). get() shows the listener's default image at once, then loads the
// URL in the background and hands the bitmap, or the failure, to the listener on the main thread.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import backend.Net;

public class ImageLoader {

    public interface ImageListener {
        // null while loading
        void onResponse(Bitmap bitmap);

        void onErrorResponse();
    }

    /**
     * Keeps no cache and returns nothing, unlike Volley, whose get answers from its cache at once
     * and returns an ImageContainer.
     */
    public void get(String url, ImageListener listener) {
        listener.onResponse(null);
        Net.image(url, bitmap -> {
            if (bitmap != null) listener.onResponse(bitmap);
            else listener.onErrorResponse();
        });
    }

    public static ImageListener getImageListener(ImageView view, int defaultResId, int errorResId) {
        return new ImageListener() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // A default id of 0 is still set here, where Volley skips a zero id.
                if (bitmap != null) view.setImageBitmap(bitmap);
                else view.setImageResource(defaultResId);
            }

            @Override
            public void onErrorResponse() {
                // An error id of 0 is set as well, where Volley leaves the view alone.
                view.setImageResource(errorResId);
            }
        };
    }
}
