/*
 * Loads images by URL into ImageViews, as is, as a circle or with rounded corners. show tags the
 * view with the URL and sets the placeholder, then either uses a bitmap from the shared LRU cache
 * or runs fetch on the I/O dispatcher. fetch downloads, decodes and caches the raw bitmap, shape
 * makes the shaped copy, and the result is posted to the main thread. The tag check there drops
 * results for a view that has since been given another URL, as happens with recycled rows. preload
 * fills the same cache ahead of time.
 */
package cn.jiguang.vaas.content.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.common.executor.Dispatcher;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.thread.TaskRunner;

/**
 * Loads images from their URL into ImageViews: the download and decoding run on the I/O pool, the
 * result is set on the main thread if the view still waits for that URL. Bitmaps are kept in memory.
 */
public final class ImageLoader {

    /**
     * The cache holds at most 16 MiB counted in bitmap bytes, keyed by URL. It stores unshaped
     * bitmaps, so one download serves every radius; for example, a 1080×1920 ARGB_8888 bitmap
     * takes 8,294,400 bytes, so two of them nearly fill it.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static void load(ImageView view, String url) {
        load(view, url, 0);
    }

    public static void load(ImageView view, String url, int placeholderRes) {
        show(view, url, placeholderRes, 0);
    }

    /** Loads into a circle. */
    public static void loadAvatar(ImageView view, String url) {
        // A radius of -1 makes shape use half the shorter side as the corner radius.
        show(view, url, 0, -1);
    }

    public static void loadRoundedImage(ImageView view, String url, int radiusPx, int placeholderRes) {
        show(view, url, placeholderRes, radiusPx);
    }

    /** Fetches the image into memory so a later load shows it at once. */
    public static void preload(Context context, final String url) {
        // Skips empty URLs and URLs already cached; a URL that is still downloading is not
        // tracked, so it is fetched a second time.
        if (TextUtils.isEmpty(url) || CACHE.get(url) != null) {
            return;
        }
        TaskRunner.MainThreadRunner.execute(Dispatcher.IO, new Runnable() {
            @Override
            public void run() {
                fetch(url);
            }
        });
    }

    /** radius: 0 as is, -1 circle, else rounded corners of that many pixels. */
    private static void show(final ImageView view, final String url, int placeholderRes, final int radius) {
        if (view == null) {
            return;
        }
        // The tag records the latest URL asked for this view and must be set before any early
        // return, because the posted result is checked against it.
        view.setTag(R.id.jg_image_url, url);
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        } else {
            // Without a placeholder the old image is cleared, so a reused view does not keep
            // showing the previous picture while the new one loads.
            view.setImageDrawable(null);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            // A cache hit is shaped and set at once on the calling thread, with no tag check.
            view.setImageBitmap(shape(cached, radius));
            return;
        }
        TaskRunner.MainThreadRunner.execute(Dispatcher.IO, new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                if (bitmap == null) {
                    return;
                }
                final Bitmap shown = shape(bitmap, radius);
                TaskRunner.MainThreadRunner.post(Dispatcher.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        // Sets the bitmap only if the view's tag still holds this URL; otherwise
                        // the result is dropped.
                        if (url.equals(view.getTag(R.id.jg_image_url))) {
                            view.setImageBitmap(shown);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            // Any exception or undecodable data is logged and yields null. Only non-null bitmaps
            // enter the cache, and the connection is disconnected in every case.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                CACHE.put(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            Logger.warn("ImageLoader", "load failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * With radius 0 the source itself is returned. Otherwise the source is drawn through a clamped
     * shader into a new bitmap of the same size, and the pixels outside the rounded rectangle stay
     * transparent. For example, a 200×100 image with radius -1 gets r = 50, which gives a pill
     * shape; only square images become true circles.
     */
    private static Bitmap shape(Bitmap source, int radius) {
        if (radius == 0) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (width <= 0 || height <= 0) {
            return source;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = radius < 0 ? Math.min(width, height) / 2f : radius;
        new Canvas(out).drawRoundRect(new RectF(0, 0, width, height), r, r, paint);
        return out;
    }
}
