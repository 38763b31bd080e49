// Stands in for no library class: the network stand-ins' shared plumbing (Volley, OkHttp, the
// Picasso-style ImageLoader, Glide). It opens every URL, sending a host that ends in ".example"
// to the backend stand-in named by the system property randomchat.backend (same path and
// query), runs work on a background thread and hands results to the Android main thread.
package backend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class Net {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "network");
        thread.setDaemon(true);
        return thread;
    });

    public static HttpURLConnection open(String url) throws IOException {
        URL target = new URL(url);
        if (target.getHost().endsWith(".example")) {
            target = new URL(System.getProperty("randomchat.backend") + target.getFile());
        }
        return (HttpURLConnection) target.openConnection();
    }

    public static void background(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static void main(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    // Loads and decodes the image at url; done gets the bitmap, or null when that fails, on the
    // main thread.
    public static void image(String url, Consumer<Bitmap> done) {
        background(() -> {
            Bitmap bitmap = null;
            try (InputStream in = open(url).getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | RuntimeException e) {
                // no image: done gets null
            }
            Bitmap result = bitmap;
            main(() -> done.accept(result));
        });
    }
}
