// Stands in for Glide 4 (com.bumptech.glide.Glide, with its RequestManager and RequestBuilder):
// with(context).load(url).listener(l).into(view) loads the URL in the background; on the main
// thread the listener hears of the failure or the drawable, and unless it returns true the
// drawable goes into the view.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import c.a.b.Net;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

public class Glide {

    private String url;
    private RequestListener<Drawable> listener;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    public Glide listener(RequestListener<Drawable> listener) {
        this.listener = listener;
        return this;
    }

    public void into(ImageView view) {
        Net.image(url, bitmap -> {
            if (bitmap == null) {
                listener.onLoadFailed(new GlideException("Failed to load " + url), url, null, true);
                return;
            }
            Drawable drawable = new BitmapDrawable(view.getResources(), bitmap);
            if (!listener.onResourceReady(drawable, url, null, DataSource.REMOTE, true)) view.setImageDrawable(drawable);
        });
    }
}
