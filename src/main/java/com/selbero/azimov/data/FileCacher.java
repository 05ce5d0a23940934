/*
 * Maps a URL or a caller's key to a fixed file under the documents directory of the app cache. On
 * load, it either hands an existing non-empty file straight to the listener or downloads it there
 * with a FileDownloader run through RequestDispatcher. The constructor fixes the target file and
 * exists() picks the path. The cached path reports the file with a last argument of true, and the
 * download path reports the file or null with false. The static loadPdf overloads fill in defaults
 * and build a one-off cacher for each call.
 */
package com.selbero.azimov.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.listeners.ProgressListener;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.RequestDispatcher;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.ImageLoadListener;

import java.io.File;

/**
 * Downloads a document (e.g. a PDF) once into the app's document cache and hands the local file
 * to a listener; a document already downloaded is handed over at once.
 */
public class FileCacher {

    /** The dialog showing the progress of the document being downloaded, if any. */
    public static ProgressDialog progressDialog;

    private final String url;
    private final boolean authenticate;
    private final File file;

    /**
     * @param url          the document's URL
     * @param authenticate true to send the user's sync token with the download
     * @param type         the file type, used as the extension (e.g. "pdf")
     * @param cacheKey     the key of the cached file, null to key it by URL
     */
    public FileCacher(Context context, String url, boolean authenticate, String type, String cacheKey) {
        this.url = url;
        this.authenticate = authenticate;
        // With no cache key the name comes from HashUtils.sha256 of the URL. String.valueOf turns
        // a null URL into the string "null", so the hash always gets a string.
        String key = TextUtils.isEmpty(cacheKey) ? HashUtils.sha256(String.valueOf(url)) : cacheKey;
        String extension = TextUtils.isEmpty(type) ? "" : "." + type;
        File dir = new File(context.getCacheDir(), "documents");
        // Every character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore. For example, key "a/b c" with type pdf gives the file name "a_b_c.pdf".
        this.file = new File(dir, key.replaceAll("[^A-Za-z0-9._-]", "_") + extension);
    }

    /**
     * @return true when the document is already downloaded
     */
    public boolean exists() {
        // A zero-length file counts as not downloaded, so load downloads it again.
        return file.exists() && file.length() > 0;
    }

    public File getFile() {
        return file;
    }

    /**
     * Hands the cached file to the listener, downloading it first if needed; the listener gets a
     * null file when the download fails.
     *
     * @param message the text passed on to the listener (e.g. the document's title)
     * @param type    the file type, used as the extension
     */
    public void load(final ImageLoadListener listener, ProgressListener progressListener, final String message,
                     String type) {
        // The last argument is true only on this cached path; after a download it is false.
        if (exists()) {
            listener.resourceLoaded(url, file, message, true);
            return;
        }
        File dir = file.getParentFile();
        // Creates the documents directory on first use so the downloader has a place to write the
        // file.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Only the type "pdf" gets a content type; any other type passes null to the downloader.
        String contentType = "pdf".equals(type) ? "application/pdf" : null;
        FileDownloader downloader = new FileDownloader(file, url, progressListener, authenticate, contentType);
        // The file is reported only when success is Boolean.TRUE and exists() then finds a
        // non-empty file; otherwise the listener gets null. A null success therefore counts as
        // failure.
        downloader.setFinishListener(success ->
                listener.resourceLoaded(url, Boolean.TRUE.equals(success) && exists() ? file : null, message, false));
        RequestDispatcher.dispatch(downloader);
    }

    public static void loadPdf(Context context, String url, boolean authenticate, String cacheKey,
                               ImageLoadListener listener) {
        loadPdf(context, url, authenticate, cacheKey, listener, null);
    }

    public static void loadPdf(Context context, String url, boolean authenticate, String cacheKey,
                               ImageLoadListener listener, ProgressListener progressListener) {
        loadPdf(context, url, authenticate, cacheKey, listener, progressListener, null, "pdf");
    }

    /**
     * @param fileType the file type, "pdf" when null
     */
    public static void loadPdf(Context context, String url, boolean authenticate, String cacheKey,
                               ImageLoadListener listener, ProgressListener progressListener, String message,
                               String fileType) {
        // An empty fileType falls back to pdf just as a null one does. The same type then serves
        // as the extension and as the content-type choice in load.
        String type = TextUtils.isEmpty(fileType) ? "pdf" : fileType;
        new FileCacher(context, url, authenticate, type, cacheKey).load(listener, progressListener, message, type);
    }
}
