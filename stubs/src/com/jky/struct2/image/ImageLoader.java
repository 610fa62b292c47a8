/* Stand-in for the in-house struct2 library's image loader: fetches, caches in memory and shows images on ImageViews. */
package com.jky.struct2.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.jky.struct2.config.StructConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "struct2-image");
        t.setDaemon(true);
        return t;
    });

    /** The last url asked for each view (the view's url tag), shared by all loaders, so a recycled view never gets a stale image. */
    private static final Map<ImageView, String> VIEW_URLS = new WeakHashMap<ImageView, String>();

    private final LruCache<String, Bitmap> cache;
    private final List<Pending> pending = new ArrayList<Pending>();
    private boolean paused;
    private volatile LoadCallback loadCallback;
    private volatile LoadListener loadListener;

    /** Told how far each download has got, on the download thread: bytes loaded of total (-1 when the size is not known). */
    public interface LoadCallback {
        void onProgress(String url, long loaded, long total);
    }

    /** Told on the main thread when an image is shown (also from memory), or could not be had. */
    public interface LoadListener {
        void onLoadFinished(String url, boolean success);
    }

    ImageLoader() {
        int kb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 16);
        cache = new LruCache<String, Bitmap>(Math.max(kb, 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /** Reports the progress of this loader's downloads to callback (null: none). */
    public void setLoadCallback(LoadCallback callback) {
        loadCallback = callback;
    }

    /** Tells listener (null: none) of each image this loader shows or fails to get. */
    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    /** Readies the loader: clears the paused state so requests start again. */
    public void init() {
        resume();
    }

    /** Shows the image at url on view; null or empty urls are ignored. */
    public void display(ImageView view, String url) {
        display(view, url, 0);
    }

    /** As display(view, url), showing the drawable placeholderRes (when not 0) until the image arrives. */
    public void display(ImageView view, String url, int placeholderRes) {
        if (view == null || url == null || url.isEmpty()) {
            return;
        }
        synchronized (VIEW_URLS) {
            VIEW_URLS.put(view, url);
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            LoadListener listener = loadListener;
            if (listener != null) {
                listener.onLoadFinished(url, true);
            }
            return;
        }
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        Pending p = new Pending(view, url);
        synchronized (this) {
            if (paused) {
                pending.add(p);
                return;
            }
        }
        start(p);
    }

    /** The same as display(view, url, placeholderRes). */
    public void displayImage(ImageView view, String url, int placeholderRes) {
        display(view, url, placeholderRes);
    }

    /** Drops the images kept in memory. */
    public void clearCache() {
        cache.evictAll();
    }

    /** Queues new requests instead of starting them, until resume(). */
    public synchronized void pause() {
        paused = true;
    }

    /** Starts the queued requests and lets new ones start at once. */
    public void resume() {
        List<Pending> queued;
        synchronized (this) {
            paused = false;
            queued = new ArrayList<Pending>(pending);
            pending.clear();
        }
        for (Pending p : queued) {
            if (isCurrent(p.view, p.url)) {
                start(p);
            }
        }
    }

    private void start(final Pending p) {
        final LoadCallback callback = loadCallback;
        final LoadListener listener = loadListener;
        EXECUTOR.execute(() -> {
            final Bitmap bitmap = load(p.url, callback);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (bitmap != null) {
                    cache.put(p.url, bitmap);
                    if (isCurrent(p.view, p.url)) {
                        p.view.setImageBitmap(bitmap);
                    }
                }
                if (listener != null) {
                    listener.onLoadFinished(p.url, bitmap != null);
                }
            });
        });
    }

    private static boolean isCurrent(ImageView view, String url) {
        synchronized (VIEW_URLS) {
            return url.equals(VIEW_URLS.get(view));
        }
    }

    private static Bitmap load(String url, LoadCallback callback) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // A local file (path or file: url).
            String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            return BitmapFactory.decodeFile(path);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                if (StructConfig.enabled) {
                    Log.d(TAG, "HTTP " + status + " for " + url);
                }
                return null;
            }
            long total = conn.getContentLengthLong();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    if (callback != null) {
                        callback.onProgress(url, out.size(), total);
                    }
                }
            } finally {
                in.close();
            }
            if (callback != null && total < 0) {
                // The size is known only now: report the whole download as done.
                callback.onProgress(url, out.size(), out.size());
            }
            byte[] data = out.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException | RuntimeException e) {
            if (StructConfig.enabled) {
                Log.d(TAG, "load failed: " + url, e);
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static final class Pending {
        final ImageView view;
        final String url;

        Pending(ImageView view, String url) {
            this.view = view;
            this.url = url;
        }
    }
}
