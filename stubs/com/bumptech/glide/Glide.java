// Stands in for Glide 4 (com.bumptech.glide.Glide, with its RequestManager and RequestBuilder):
// with(context).load(url).listener(l).into(view) loads the URL in the background; on the main
// thread the listener hears of the failure or the drawable, and unless it returns true the
// drawable, or on a failure the error drawable (none can be set here, so null), goes into the
// view. A view takes only its latest request: a later into(view) or clear(view) drops an earlier
// one still loading.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import backend.Net;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import java.util.Map;
import java.util.WeakHashMap;

public class Glide {

    /** The request each view waits for (main thread only). */
    private static final Map<View, Glide> PENDING = new WeakHashMap<>();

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

    public void clear(View view) {
        PENDING.remove(view);
    }

    public void into(ImageView view) {
        PENDING.put(view, this);
        Net.image(url, bitmap -> {
            if (PENDING.get(view) != this) return;
            PENDING.remove(view);
            if (bitmap == null) {
                // A listener must be set before into(): with none, this line throws a
                // NullPointerException, whereas Glide simply shows the result.
                if (!listener.onLoadFailed(new GlideException("Failed to load " + url), url, null, true)) view.setImageDrawable(null);
                return;
            }
            Drawable drawable = new BitmapDrawable(view.getResources(), bitmap);
            // The source is always REMOTE, the resource always first and the target null, since
            // nothing is cached; Glide reports cache sources and passes its Target.
            if (!listener.onResourceReady(drawable, url, null, DataSource.REMOTE, true)) view.setImageDrawable(drawable);
        });
    }
}
