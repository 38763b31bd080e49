// Stands in for Volley's toolbox.ImageLoader under its obfuscated name (c.a.b.x.k): d = get,
// h = getImageListener.
package c.a.b.x;

import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

public class k extends ImageLoader {

    public void d(String url, ImageListener listener) {
        get(url, listener);
    }

    public static ImageListener h(ImageView view, int defaultResId, int errorResId) {
        return getImageListener(view, defaultResId, errorResId);
    }
}
