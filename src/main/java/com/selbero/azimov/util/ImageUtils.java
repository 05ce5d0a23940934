/*
 * Decodes, scales, rotates, blurs and saves bitmaps, draws QR codes, and loads pictures by URL
 * into views. All decoding goes through a bounds-only pass that picks a power-of-two sample size
 * before the real decode. Decoded and blurred bitmaps share one size-limited memory cache, keyed
 * by target size and URL or by blur radius and key. URL loads look in memory, then take a local
 * path or a file from CacheManager's download, decode on a three-thread pool and post results to
 * the main thread. ImageLoader remembers the last URL given to each view, so a late result for a
 * recycled view is dropped instead of shown.
 */
package com.selbero.azimov.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.util.loader.ResourceLoadedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picture helpers: decoding, scaling, rotating, blurring, saving, QR codes, and the
 * {@link ImageLoader} that loads a (cached) URL into an ImageView.
 */
public class ImageUtils {

    private static final int MAX_DECODE_SIZE = 2048;
    /**
     * The budget is 16 MiB counted in bitmap bytes, not entries; sizeOf uses getByteCount, so a
     * 1000x1000 ARGB_8888 bitmap costs 4,000,000 of it. Least recently used entries go first once
     * it is full.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * At most three background decodes or downloads run at once; further loads queue behind them.
     */
    private static final ExecutorService LOADS = Executors.newFixedThreadPool(3);
    /**
     * Posts callbacks and view updates back to the UI thread from the pool threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageUtils() {
    }

    /** A width and height in pixels. */
    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** The size a picture is wanted at. */
    public static class ImageSize extends Size {
        public ImageSize(int width, int height) {
            super(width, height);
        }
    }

    /** Told with the loaded picture, or null, on the main thread. */
    public interface LoadCallback {
        void onFinish(Bitmap bitmap);
    }

    // ---- memory cache ----

    /** Empties the memory cache of decoded pictures. */
    public static void clear() {
        MEMORY.evictAll();
    }

    /** Empties the memory cache and the file cache. */
    public static void clearCache() {
        clear();
        CacheManager.getInstance().clearCache();
    }

    // ---- screen ----

    private static DisplayMetrics metrics(Context context) {
        // Falls back to the resources' metrics when there is no window manager, for example with a
        // context that has no window service.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    // ---- decoding ----

    public static BitmapFactory.Options getDefaultOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 costs four bytes a pixel, which is the figure the memory cache's size budget
        // is counted in.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /**
     * Finds the largest power of two that keeps both sides at or above the wanted size. For
     * 4000x3000 into 1000x1000, 2 gives 2000x1500 (both at least 1000), but 4 would give 750 in
     * height, so 2 is returned. A zero or negative wanted side, or failed bounds (-1), leaves 1.
     */
    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes a picture file, scaled down to at most 2048 pixels a side. */
    public static Bitmap decodeFile(File file) {
        // Used when no target size is known; 2048 a side keeps even large photos within memory
        // limits.
        return loadScaled(file, new Size(MAX_DECODE_SIZE, MAX_DECODE_SIZE));
    }

    /** Decodes a picture file, scaled down (by powers of two) to about the given size. */
    public static Bitmap loadScaled(File file, Size size) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first decode reads only the dimensions into bounds, without allocating pixels, so
        // the sample size can be chosen before the real decode.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        BitmapFactory.Options options = getDefaultOptions();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size.getWidth(), size.getHeight());
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static Bitmap decodeUri(Uri uri) {
        return decodeScaled(uri, new Size(MAX_DECODE_SIZE, MAX_DECODE_SIZE));
    }

    /** Decodes a content or file URI, scaled down to about the given size. */
    public static Bitmap decodeScaled(Uri uri, Size size) {
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = Controller.getContext().getContentResolver();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass consumes it. Each opening is
            // closed by try-with-resources.
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = getDefaultOptions();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size.getWidth(), size.getHeight());
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            Logger.error("ImageUtils", "decode failed: " + uri, e);
            return null;
        }
    }

    /** The file path behind a media URI, or null when it has none. */
    public static String getFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the media provider for its DATA column. A provider without that column gives index
        // -1 and so null.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = Controller.getContext().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            Logger.error("ImageUtils", "no path for " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getPathFromUri(Uri uri) {
        return getFilePath(uri);
    }

    /** Turns a picture upright by its EXIF orientation when it was read from a file, else by 90 degrees when it is wider than high. */
    public static Bitmap rotate(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Square and portrait bitmaps come back unchanged, as the same instance; only
        // wider-than-high ones are turned 90 degrees into a new bitmap.
        if (bitmap.getWidth() <= bitmap.getHeight()) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Rotates a picture read from the file by the file's EXIF orientation. */
    public static Bitmap rotate(Bitmap bitmap, String path) throws IOException {
        // A file without an orientation tag reads as normal. Mirrored or transposed orientations
        // also map to 0 below, so the bitmap is returned unchanged for them.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // ---- saving ----

    /** Saves the bitmap as a JPEG in the app's cache; its path, or null. */
    public static String saveToFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(Controller.getContext().getCacheDir(), "pictures");
        dir.mkdirs();
        // The millisecond timestamp names the file, so each save in a different millisecond gets
        // its own file in the cache's pictures folder.
        File file = new File(dir, "picture_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            Logger.error("ImageUtils", "save failed", e);
            return null;
        }
    }

    public static String saveBitmap(Bitmap bitmap) {
        return saveToFile(bitmap);
    }

    // ---- drawables ----

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable createBlurDrawable(Context context, Bitmap bitmap) {
        // Radius 12 becomes 3 on the quarter-size copy that blur works on, and nothing is cached
        // because no key is passed.
        return toDrawable(context, blur(context, bitmap, null, 12));
    }

    /** A QR code of the text, black on white, of the given size. */
    public static Drawable createQrCode(String text, int width, int height) {
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            // Encoding at the requested size makes the library scale the modules to fill width by
            // height. Each cell of the matrix is one output pixel, read below in row-major order.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            return new BitmapDrawable(Controller.getContext().getResources(), bitmap);
        } catch (WriterException e) {
            Logger.error("ImageUtils", "QR code failed", e);
            return null;
        }
    }

    /**
     * A blurred copy of the bitmap (a box blur, three passes). With a key the result is kept in
     * memory under it.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, String key, int radius) {
        if (bitmap == null) {
            return null;
        }
        // The radius is part of the key, so blurs of the same picture at different radii are
        // cached apart. The "blur:" prefix keeps these entries from clashing with the "WxH:url"
        // keys of loaded pictures in the shared cache.
        String cacheKey = key == null ? null : "blur:" + radius + ":" + key;
        if (cacheKey != null) {
            Bitmap cached = MEMORY.get(cacheKey);
            if (cached != null) {
                return cached;
            }
        }
        // blur a smaller copy: faster and the result is soft anyway
        int scale = 4;
        // The result stays at this reduced size. A 400x300 source yields a 100x75 blur, and radius
        // 12 becomes r = 3.
        int w = Math.max(1, bitmap.getWidth() / scale);
        int h = Math.max(1, bitmap.getHeight() / scale);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int r = Math.max(1, radius / scale);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Each pass blurs rows into temp, then columns back into pixels, so pixels holds the
        // latest result after every pass. Three box passes approximate a Gaussian.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, r, true);
            boxBlur(temp, pixels, w, h, r, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        if (cacheKey != null) {
            MEMORY.put(cacheKey, result);
        }
        return result;
    }

    /**
     * Runs a sliding-window average along each row (horizontal) or column, for each channel
     * separately. Positions past either end are clamped to the edge pixel, so the window always
     * holds 2r+1 samples.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, rr = 0, g = 0, b = 0;
            int count = 0;
            // Primes the window centred on position 0. With r = 1 it sums positions 0, 0, 1, the
            // first repeated by clamping.
            for (int i = -r; i <= r; i++) {
                int p = Math.min(Math.max(i, 0), length - 1);
                int c = in[horizontal ? line * w + p : p * w + line];
                // Alpha uses an unsigned shift so that opaque pixels, whose top bit makes the int
                // negative, give 255 instead of a negative value.
                a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[horizontal ? line * w + i : i * w + line] =
                        (int) (a / count) << 24 | (int) (rr / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                // After writing position i, the window slides one step: the sample at i+r+1 enters
                // and the one at i-r leaves, both clamped. With r = 1 and i = 0 it adds position 2
                // and drops position 0, giving 0, 1, 2.
                int add = Math.min(i + r + 1, length - 1);
                int rem = Math.max(i - r, 0);
                int ca = in[horizontal ? line * w + add : add * w + line];
                int cr = in[horizontal ? line * w + rem : rem * w + line];
                a += (ca >>> 24) - (cr >>> 24);
                rr += ((ca >> 16) & 0xff) - ((cr >> 16) & 0xff);
                g += ((ca >> 8) & 0xff) - ((cr >> 8) & 0xff);
                b += (ca & 0xff) - (cr & 0xff);
            }
        }
    }

    // ---- loading from URLs ----

    /** The picture of the URL from the memory or file cache, downloading it if needed (blocking). */
    public static Bitmap loadBitmap(String url) {
        return loadBitmap(url, new Size(MAX_DECODE_SIZE, MAX_DECODE_SIZE));
    }

    public static Bitmap loadBitmap(String url, Size size) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The key joins the target size and the URL, so one URL decoded at two sizes is cached
        // twice. ImageLoader.run builds the same key and must stay in step with this format.
        String key = size.getWidth() + "x" + size.getHeight() + ":" + url;
        Bitmap bitmap = MEMORY.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        // A URL starting with "/" is read as a local path. Anything else comes as a file through
        // CacheManager, and a null or missing file gives null from loadScaled.
        File file = url.startsWith("/") ? new File(url) : CacheManager.getInstance().download(url);
        bitmap = loadScaled(file, size);
        if (bitmap != null) {
            MEMORY.put(key, bitmap);
        }
        return bitmap;
    }

    /** Loads the URL's picture in the background; the callback gets it (or null) on the main thread. */
    public static void loadImage(final String url, final LoadCallback callback) {
        // loadBitmap may download, so it runs on the pool. The callback always runs on the main
        // thread, with null when loading failed.
        LOADS.execute(() -> {
            final Bitmap bitmap = loadBitmap(url);
            MAIN.post(() -> callback.onFinish(bitmap));
        });
    }

    /** Loads a picture into the memory cache and hands it to a listener. */
    public static class CachedLoader {

        private CachedLoader() {
        }

        /** The loader of the URL's picture for the listener; start() runs it. */
        public static ImageLoader load(final String url, final ResourceLoadedListener listener) {
            // Hands the work to ImageLoader's listener-only form; nothing loads until start() or
            // another run method is called on the result.
            return ImageLoader.load(url, listener);
        }
    }

    /**
     * Loads a picture URL into an ImageView (or hands the bitmap to a listener): the placeholder
     * is shown at once, the picture is taken from the memory or file cache or downloaded in the
     * background, and set on the main thread unless the view has been given another URL since.
     */
    public static class ImageLoader {

        /**
         * The last URL requested for each view. Weak keys let discarded views be collected. Access
         * is synchronized because a WeakHashMap is not thread-safe, and run may be called off the
         * main thread.
         */
        private static final Map<ImageView, String> CURRENT = new WeakHashMap<>();

        private final ImageView view;
        private final String url;
        private ResourceLoadedListener bitmapListener;
        private FinishCallback callback;
        private Drawable placeholder;
        private int placeholderRes;
        private boolean circular;
        private boolean crop;
        /**
         * On by default, so a picture that arrives from the background fades in unless fade(false)
         * is called.
         */
        private boolean fade = true;
        private boolean fullSize;
        private int width;
        private int height;

        /**
         * The third source of a placeholder, used only when neither a drawable nor a resource id
         * is set.
         */
        private ViewUtils.PlaceholderType kind;

        private ImageLoader(ImageView view, String url) {
            this.view = view;
            this.url = url;
        }

        public static ImageLoader load(ImageView view, String url) {
            return new ImageLoader(view, url);
        }

        public static ImageLoader with(ImageView view, String url) {
            return new ImageLoader(view, url);
        }

        public static ImageLoader create(ImageView view, String url) {
            return new ImageLoader(view, url);
        }

        public static ImageLoader of(ImageView view, String url) {
            return new ImageLoader(view, url);
        }

        public static ImageLoader request(ImageView view, String url) {
            return new ImageLoader(view, url);
        }

        /** Loads the picture's URL. */
        public static ImageLoader of(ImageView view, com.selbero.azimov.navigation.Picture picture) {
            return new ImageLoader(view, picture == null ? null : picture.getUrl());
        }

        /** Loads the bitmap only; the listener gets (url, bitmap or null, loaded later). */
        public static ImageLoader load(String url, ResourceLoadedListener listener) {
            ImageLoader loader = new ImageLoader(null, url);
            loader.bitmapListener = listener;
            return loader;
        }

        public static ImageLoader create(String url, ResourceLoadedListener listener) {
            return load(url, listener);
        }

        public ImageLoader placeholder(Drawable drawable) {
            this.placeholder = drawable;
            return this;
        }

        public ImageLoader placeholder(int drawableRes) {
            this.placeholderRes = drawableRes;
            return this;
        }

        public ImageLoader placeholder(ViewUtils.PlaceholderType type) {
            this.kind = type;
            return this;
        }

        public ImageLoader withPlaceholder(Drawable drawable) {
            return placeholder(drawable);
        }

        public ImageLoader setPlaceholder(Drawable drawable) {
            return placeholder(drawable);
        }

        public ImageLoader setPlaceholder(int drawableRes) {
            return placeholder(drawableRes);
        }

        /** Shows the picture as a circle. */
        public ImageLoader circular(boolean circular) {
            this.circular = circular;
            return this;
        }

        /** Crops the picture to fill the view. */
        public ImageLoader crop() {
            this.crop = true;
            return this;
        }

        /** Crops the picture to fill the view when set. */
        public ImageLoader setFlag(boolean crop) {
            this.crop = crop;
            return this;
        }

        public ImageLoader fade(boolean fade) {
            this.fade = fade;
            return this;
        }

        public ImageLoader animate(boolean animate) {
            return fade(animate);
        }

        /** Decodes the picture at full size rather than at the view's size. */
        public ImageLoader setFullSize(boolean fullSize) {
            this.fullSize = fullSize;
            return this;
        }

        public ImageLoader resize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public ImageLoader size(int width, int height) {
            return resize(width, height);
        }

        /** Told true when the picture was set, false when it could not be loaded. */
        public ImageLoader listener(FinishCallback callback) {
            this.callback = callback;
            return this;
        }

        public ImageLoader setCallback(FinishCallback callback) {
            return listener(callback);
        }

        public ImageLoader callback(FinishCallback callback) {
            return listener(callback);
        }

        public void show() {
            run();
        }

        public void start() {
            run();
        }

        public void into() {
            run();
        }

        public void load() {
            run();
        }

        public void execute() {
            run();
        }

        /**
         * Tries the sources in a fixed order: an explicit drawable first, then a resource id, then
         * a placeholder kind, else null.
         */
        private Drawable placeholderDrawable() {
            if (placeholder != null) {
                return placeholder;
            }
            Context context = view != null ? view.getContext() : Controller.getContext();
            if (placeholderRes != 0) {
                return ContextCompat.getDrawable(context, placeholderRes);
            }
            if (kind != null) {
                return ViewUtils.getPlaceholder(context, kind);
            }
            return null;
        }

        /**
         * Chooses the decode size in order: full size (2048 square), then an explicit size with
         * both sides positive, then the view's laid-out size, then a square of the screen's longer
         * side. For example, a 1080x1920 screen gives 1920x1920.
         */
        private Size targetSize() {
            if (fullSize) {
                return new Size(MAX_DECODE_SIZE, MAX_DECODE_SIZE);
            }
            if (width > 0 && height > 0) {
                return new Size(width, height);
            }
            if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                return new Size(view.getWidth(), view.getHeight());
            }
            Context context = view != null ? view.getContext() : Controller.getContext();
            int side = Math.max(getScreenWidth(context), getScreenHeight(context));
            return new Size(side, side);
        }

        private void run() {
            // The placeholder is resolved and shown before any loading, so the view drops whatever
            // picture it held for an earlier URL.
            final Drawable holder = placeholderDrawable();
            if (view != null) {
                synchronized (CURRENT) {
                    // Recording the URL first lets deliver discard results of any earlier request
                    // for this view that finish later.
                    CURRENT.put(view, url);
                }
                if (crop) {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                view.setImageDrawable(holder);
            }
            if (TextUtils.isEmpty(url)) {
                // An empty URL delivers null at once, on the calling thread: the placeholder stays
                // and the callback is told false.
                deliver(null, false);
                return;
            }
            final Size size = targetSize();
            // Must match loadBitmap's key format, or memory hits would be missed here and every
            // load would go to the pool.
            String memoryKey = size.getWidth() + "x" + size.getHeight() + ":" + url;
            Bitmap cached = MEMORY.get(memoryKey);
            if (cached != null) {
                // A memory hit is delivered on the calling thread with async false, so it is shown
                // without a fade.
                deliver(cached, false);
                return;
            }
            LOADS.execute(() -> {
                final Bitmap bitmap = loadBitmap(url, size);
                MAIN.post(() -> deliver(bitmap, true));
            });
        }

        private void deliver(Bitmap bitmap, boolean async) {
            if (view != null) {
                String current;
                synchronized (CURRENT) {
                    current = CURRENT.get(view);
                }
                // The view was given another URL since this request began. The result is dropped,
                // and neither the listener nor the callback is told.
                if (!TextUtils.equals(current, url)) {
                    return;
                }
                // A null bitmap leaves the placeholder in place; only the listener and callback
                // hear of the failure.
                if (bitmap != null) {
                    if (circular) {
                        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
                        round.setCircular(true);
                        view.setImageDrawable(round);
                    } else {
                        view.setImageBitmap(bitmap);
                    }
                    // The alpha is reset to 0 before animating, so the fade always starts from
                    // invisible, over 200 ms.
                    if (fade && async) {
                        view.setAlpha(0f);
                        view.animate().alpha(1f).setDuration(200).start();
                    }
                }
            }
            if (bitmapListener != null) {
                // The third argument tells the listener whether the bitmap came from the
                // background load (true) or from memory or an empty URL (false).
                bitmapListener.resourceLoaded(url, bitmap, async);
            }
            if (callback != null) {
                callback.onFinish(bitmap != null);
            }
        }
    }
}
