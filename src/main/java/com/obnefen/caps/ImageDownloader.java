package com.obnefen.caps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.obnefen.r10k.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads catalogue images (pictures, curves, drawings) from their url into image views, off the GUI
 * thread. Loaded images are kept in a memory cache, so showing the same url again needs no new
 * download. When a view is given a new url before the old one has arrived, only the newest url is
 * shown in it.
 */
public class ImageDownloader {

    private static final String TAG = "ImageDownloader";
    private static final int TIMEOUT_MS = 30000;

    /**
     * An eighth of the memory the app may use, counted in kilobytes.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    /**
     * The url each view waits for. Weak keys, so views that are gone do not stay in memory.
     */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows the image at url in view, at once when it is cached, otherwise once it has been
     * downloaded. A download that fails leaves the view as it is. Must be called on the GUI thread.
     */
    public void download(final String url, final ImageView view) {
        if (url == null || view == null) {
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            synchronized (pending) {
                pending.remove(view);
            }
            view.setImageBitmap(cached);
            return;
        }
        synchronized (pending) {
            pending.put(view, url);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cached on the GUI thread, so a list's measuring and its layout see the same images: one cached
                        // between the two made a row taller than the list was measured for, and the list kept one row.
                        if (bitmap != null) {
                            cache.put(url, bitmap);
                        }
                        synchronized (pending) {
                            // A newer url for this view wins over this one.
                            if (!url.equals(pending.get(view))) {
                                return;
                            }
                            pending.remove(view);
                        }
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "image download failed with http " + code + ": " + url);
                return null;
            }
            InputStream is = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap == null) {
                    Log.w(TAG, "not an image: " + url);
                }
                return bitmap;
            } finally {
                is.close();
            }
        } catch (Exception | OutOfMemoryError e) {
            Log.w(TAG, "image download failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
