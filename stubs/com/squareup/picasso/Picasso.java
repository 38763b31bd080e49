// Stands in for Picasso (com.squareup.picasso.Picasso): with(context).load(url).into(view, callback)
// loads the URL into the view and calls exactly one of the callback's methods on the main thread.
package com.squareup.picasso;

import android.content.Context;
import android.widget.ImageView;

import backend.Net;
import com.squareup.picasso.Callback;

public class Picasso {

    private String url;

    public static Picasso with(Context context) {
        // A new instance on each call, where Picasso returns one shared instance.
        return new Picasso();
    }

    public Picasso load(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView view, Callback callback) {
        Net.image(url, bitmap -> {
            if (bitmap == null) {
                callback.onError();
            } else {
                view.setImageBitmap(bitmap);
                callback.onSuccess();
            }
        });
    }
}
