/*
 * Keeps downloaded files on disk in the app's cache folder and drawables in memory. A URL or other
 * key maps to a file named by the lowercase hex MD5 of its UTF-8 bytes, so find, getFile and
 * isCached only test whether that file exists. store and download create the file by writing a
 * ".tmp" sibling and then renaming it, so a half-written copy never appears under the final name.
 * cache hands download to a pool of three threads and reports back on the worker thread. The
 * drawable cache is static and independent of the singleton, which needs Controller.getContext()
 * on first use.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.LruCache;

import com.selbero.azimov.Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's file cache for downloaded pictures and documents, in the app's cache folder under
 * "files/", one file per URL (named by the MD5 of the URL), plus a small in-memory drawable cache.
 */
public class CacheManager {

    /** Told when {@link #cache(String, Listener)} is done. */
    public interface Listener {
        void onCached(String url, File file);
    }

    /** A file in the cache. */
    public static class CacheItem {
        private final String key;
        private final File file;

        CacheItem(String key, File file) {
            this.key = key;
            this.file = file;
        }

        public String getKey() {
            return key;
        }

        public File getFile() {
            return file;
        }
    }

    private static CacheManager instance;
    /**
     * LruCache's default entry size is 1, so this holds at most 64 drawables whatever their memory
     * size, and the least recently used one is dropped first.
     */
    private static final LruCache<String, Drawable> DRAWABLES = new LruCache<>(64);
    /**
     * At most three downloads run at the same time; further cache calls queue until a thread is
     * free.
     */
    private static final ExecutorService DOWNLOADS = Executors.newFixedThreadPool(3);

    /**
     * The "files" folder inside the context's cache directory; store, download, the private branch
     * of saveBitmap and clearCache all work in it.
     */
    private final File dir;

    private CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "files");
        // The result is ignored; if the folder cannot be made, later writes fail with an
        // IOException instead.
        dir.mkdirs();
    }

    /**
     * Synchronized so that two threads calling this on first use cannot each create an instance.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager(Controller.getContext());
        }
        return instance;
    }

    /** A drawable kept in memory under the key, or null. */
    public static Drawable get(String key) {
        return key == null ? null : DRAWABLES.get(key);
    }

    public static void put(String key, Drawable drawable) {
        if (key != null && drawable != null) {
            DRAWABLES.put(key, drawable);
        }
    }

    static String fileName(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // MD5 gives 16 bytes, so the name is always 32 hex characters and usable as a file
            // name whatever characters the URL contains.
            byte[] hash = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "ff" rather than with a sign.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Fallback when MD5 or UTF-8 is unavailable: the name is then the hex of the key's
            // String hash, at most 8 digits.
            return Integer.toHexString(key.hashCode());
        }
    }

    private File fileFor(String key) {
        return new File(dir, fileName(key));
    }

    public boolean isCached(String key) {
        // A null key never counts as cached; only the file's presence on disk is checked, and
        // nothing is opened.
        return key != null && fileFor(key).exists();
    }

    public CacheItem find(String key) {
        if (key == null) {
            return null;
        }
        File file = fileFor(key);
        // A missing file gives null rather than an item, so callers test for null before reading.
        return file.exists() ? new CacheItem(key, file) : null;
    }

    /** The cached file of the key, or null when it is not in the cache. */
    public File getFile(String key) {
        CacheItem item = find(key);
        return item == null ? null : item.getFile();
    }

    /** Stores the stream under the key (used for the pictures shipped in the app's assets). */
    public File store(String key, InputStream in) throws IOException {
        // The target path depends only on the key, so storing the same key again writes to the
        // same path.
        File target = fileFor(key);
        File temp = new File(dir, target.getName() + ".tmp");
        // Both streams are closed here, including the caller's, so the caller must not reuse the
        // stream afterwards.
        try (InputStream input = in; OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        // The file gets its final name only after the copy has finished, so isCached never sees a
        // partial file; when the rename fails, the temporary copy is removed.
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("cannot store " + key);
        }
        return target;
    }

    /** Downloads the URL into the cache (blocking); the cached file, or null when it fails. */
    public File download(String url) {
        // A cached file is returned first, even for keys that are not web URLs, such as pictures
        // put there by store.
        File cached = getFile(url);
        if (cached != null) {
            return cached;
        }
        // Only http and https URLs are fetched; anything else that is not cached yields null.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            // Only 2xx codes are accepted: 200/100 is 2, while 304 or 404 give 3 or 4 and return
            // null without storing anything.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            // store reads and closes the response stream before the finally block disconnects.
            return store(url, connection.getInputStream());
        } catch (IOException e) {
            // Failures are logged and reported as null, so callers never see an exception.
            Logger.error("CacheManager", "download failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Downloads the URL into the cache in the background; the listener (may be null) is told on that thread. */
    public void cache(final String url, final Listener listener) {
        // download runs on a pool thread, and the listener is called on that same thread, with a
        // null file on failure, so any UI work in it must be moved to the main thread.
        DOWNLOADS.execute(new Runnable() {
            @Override
            public void run() {
                File file = download(url);
                if (listener != null) {
                    listener.onCached(url, file);
                }
            }
        });
    }

    /**
     * Writes the bitmap to a file: to the public pictures folder when isPublic, else into the cache.
     */
    public File saveBitmap(boolean isPublic, Bitmap bitmap, String fileName, Bitmap.CompressFormat format, int quality) {
        // The public pictures folder is on shared external storage; otherwise the bitmap goes into
        // the cache folder and is deleted by clearCache.
        File folder = isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : dir;
        folder.mkdirs();
        // FileOutputStream truncates an existing file, so a file of the same name is overwritten.
        File target = new File(folder, fileName);
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(format, quality, out);
            return target;
        } catch (IOException e) {
            Logger.error("CacheManager", "saveBitmap failed", e);
            return null;
        }
    }

    /** Empties the memory cache. */
    public void clear() {
        // Only the drawables are dropped; the files on disk stay.
        DRAWABLES.evictAll();
    }

    /** Deletes every cached file and empties the memory cache. */
    public void clearCache() {
        clear();
        // listFiles returns null when the folder is missing or unreadable, and that case is
        // skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
