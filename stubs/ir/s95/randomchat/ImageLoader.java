// Stands in for Picasso (com.squareup.picasso.Picasso, obfuscated c.e.b), which HotGameFragment
// calls unimported as ImageLoader: with(context).load(url).into(view, callback) loads the URL
// into the view and calls exactly one of the callback's methods on the main thread.
package ir.s95.randomchat;

import android.content.Context;
import android.widget.ImageView;

import backend.Net;
import c.e.b.e_2;

public class ImageLoader {

    private String url;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView view, e_2 callback) {
        Net.image(url, bitmap -> {
            if (bitmap == null) {
                callback.a();
            } else {
                view.setImageBitmap(bitmap);
                callback.b();
            }
        });
    }
}
