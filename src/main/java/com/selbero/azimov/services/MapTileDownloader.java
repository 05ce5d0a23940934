/*
 * Downloads zipped map overlay tile packs through one shared queue, unzips each pack into the
 * overlays folder and stores the unpacked path in UserPrefs, so later requests return that path
 * without downloading again. download() is the entry point: it joins a download already running
 * for the same key, answers from the stored path, fails on a malformed key or when offline, or
 * else builds a FileDownloader with a finish callback and queues it. downloadingKeys holds a key
 * from the moment it is queued until its finish callback removes it. Registered
 * TileProgressListeners receive per-key percentages and the counts of active and queued tasks.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.interfaces.EventCallback;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.listeners.ProgressListener;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.fragments.MapRegionFragment;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.FileUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.MapOverlaysUtils;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class MapTileDownloader extends TaskQueue {

    /**
     * Keys are added when a task is queued and removed by its finish callback; download() checks
     * this list so the same key is not queued twice.
     */
    private final ArrayList<String> downloadingKeys = new ArrayList<>();
    private static MapTileDownloader instance;

    private ArrayList<TileProgressListener> listeners = new ArrayList<>();

    private MapTileDownloader() {
        super(0, 1);
    }

    /**
     * The shared instance is created on the first call; startDownload and isDownloaded both go
     * through it.
     */
    public static MapTileDownloader getInstance() {
        if (instance == null) {
            instance = new MapTileDownloader();
        }
        return instance;
    }

    /**
     * Add downloading task
     */
    public void addDownloadTask(FileDownloader fileDownloader) {
        enqueue(fileDownloader);
        synchronized (downloadingKeys) {
            // The key stored is getUrl(), so the check in download() matches only when that
            // equals the key passed to download().
            downloadingKeys.add(fileDownloader.getUrl());
        }
        notifyListenersCount();
    }

    /**
     * Notify listeners
     */
    public void notifyListenersCount() {
        for (TileProgressListener listener : listeners) {
            listener.onCountChanged(getActiveCount(), getQueueSize());
        }
    }

    /**
     * Create finish callback which unzips the downloaded tiles
     */
    private FinishCallback createFinishCallback(final Context context, final File file, final String key, final EventCallback listener, final FileDownloader downloader) {
        return new FinishCallback() {
            @Override
            public void onFinish(Boolean firstTime) {
                // A null flag counts as false; a file that already exists and whose download ended
                // with HTTP 304 (Not Modified) also counts as ready, so the pack already on disk
                // is unzipped.
                if (firstTime == null) firstTime = false;
                if (!firstTime && file != null && downloader != null) {
                    firstTime = file.exists() && downloader.getResultCode() == 304;
                }

                String filePath = null;
                if (firstTime) {
                    filePath = unzipOverlayFile(context, file, new ProgressListener() {
                        @Override
                        public void onProgressChange(long total, long max) {
                            for (TileProgressListener listener : listeners) {
                                // The percentage is total * 100 / max in long arithmetic before
                                // the int cast, e.g. 50 of 200 gives 25.
                                listener.onTileProgress(key, (int) (total * 100 / max));
                            }
                        }
                    }, key);
                }

                // With a caller callback, success means unzipping produced a path; with no
                // callback, a MapRefreshEvent for the key is posted on the bus instead.
                if (listener != null) listener.onStringReady(filePath != null, filePath, true);
                else EventHub.BusProvider.getBus().post(new MapRegionFragment.MapRefreshEvent(key));

                // Removing the key lets a later download() call for it get past the in-progress
                // check and start again.
                synchronized (downloadingKeys) {
                    downloadingKeys.remove(key);
                }

                notifyListenersRemaining();
            }
        };
    }

    /**
     * Get file expected to be downloaded
     *
     * @param context Context
     * @param key     Tiles url
     * @return The file where downloaded files are expected to be located
     */
    private File getOverlayFile(Context context, String key) {
        URL url = null;
        try {
            // A malformed key returns null, and download() then skips attaching a callback to the
            // running download.
            url = new URL(key);
        } catch (MalformedURLException e) {
        }
        if (url != null) {
            return buildOverlayFile(context, url);
        }
        return null;
    }

    /**
     * Get file expected to be downloaded
     *
     * @param context Context
     * @param url     Tiles url
     * @return The file where downloaded files are expected to be located
     */
    private File buildOverlayFile(Context context, URL url) {
        // Only the last path segment is kept, e.g. a URL whose file part is /tiles/pack.zip gives
        // pack.zip, which is appended to the overlays folder path exactly as returned.
        String name = new File(url.getFile()).getName();
        return new File(MapOverlaysUtils.getOverlaysFolder(context) + name);
    }

    /**
     * Method which unzips the file that contains overlay tiles
     *
     * @param context Context
     * @param zipFile File to be unzipped
     * @return Path where the tile pack was unzipped
     */
    public static String unzipOverlayFile(Context context, File zipFile, ProgressListener progressListener, String key) {
        try {
            InputStream targetStream = new FileInputStream(zipFile);
            // The ZipFile is opened only to read its entry count, which is passed as the size for
            // progress while the separate stream does the extraction.
            ZipFile zip = new ZipFile(zipFile);
            return unzipOverlayStream(context, targetStream, zip.size(), progressListener, key);
        } catch (FileNotFoundException e) {
            Logger.error(MapTileDownloader.class.getName(), "unzipOverlay File: " + key, e);
        } catch (ZipException e) {
            Logger.error(MapTileDownloader.class.getName(), "unzipOverlay Zip:" + key, e);
        } catch (IOException e) {
            Logger.error(MapTileDownloader.class.getName(), "unzipOverlay IO:" + key, e);
        }
        // Each error is logged and becomes a null path, which the finish callback reports as
        // failure.
        return null;
    }

    /**
     * Method which unzips the file that contains overlay tiles
     *
     * @param context      Context
     * @param targetStream Stream with content to be unzipped
     * @return Path where the tile pack was unzipped
     */
    public static String unzipOverlayStream(Context context, InputStream targetStream, long getSize, ProgressListener progressListener, String key) {
        File targetFile = new File(MapOverlaysUtils.getOverlaysFolder(context));

        File realFile = null;
        try {
            Logger.info("UNZIP", "start...");
            long start = System.currentTimeMillis();
            // The pack is extracted into the overlays folder itself, and the File returned here,
            // when not null, is the path reported and stored.
            realFile = FileUtils.unzip(targetStream, targetFile, getSize, progressListener);
            Logger.info("UNZIP", (System.currentTimeMillis() - start) + "ms");
        } catch (MalformedURLException e) {
            Logger.error(MapTileDownloader.class.getName(), "unzipOverlay Wrong url: " + key);
        } catch (FileNotFoundException e) {
            Logger.error(MapTileDownloader.class.getName(), "unzipOverlay File not found: " + key);
        } catch (IOException e) {
            Logger.error(MapTileDownloader.class.getName(), "unzipOverlay Failed to unzip: " + key);
        }

        String result = null;
        if (realFile != null) {
            result = realFile.getAbsolutePath();

            // Storing the path under the key plus "_tiles_downloaded" makes later download() calls
            // for this key answer from UserPrefs without a new download.
            UserPrefs.getDefault().putString(MapTileDownloader.getDownloadedKey(key), result);
        }

        return result;
    }

    public static void startDownload(Context context, String key, EventCallback callback) {
        getInstance().download(context, key, callback);
    }

    /**
     * Returns true only while this exact URL string is in downloadingKeys, that is, while its
     * download is queued or running.
     */
    public static boolean isDownloaded(String url) {
        return getInstance().downloadingKeys.contains(url);
    }

    /**
     * For example, key K maps to the UserPrefs name K_tiles_downloaded.
     */
    public static String getDownloadedKey(String key) {
        return key + "_tiles_downloaded";
    }

    public void download(final Context context, final String key, final EventCallback callback) {
        boolean isDownloading;
        // The check and the reattachment happen under the same lock that the finish callback uses
        // to remove the key, so the key cannot be removed between them.
        synchronized (downloadingKeys) {
            isDownloading = downloadingKeys.contains(key);

            if (isDownloading) {
                FileDownloader downloader = FileDownloader.findDownload(key);
                if (downloader != null) {
                    File file = getOverlayFile(context, key);
                    if (file != null) {
                        // A repeat request for a key that is already downloading gets a fresh
                        // finish callback on the existing downloader rather than a second task, so
                        // this caller is told when it ends.
                        downloader.setFinishListener(createFinishCallback(context, file, key, callback, downloader));
                    }
                }
                return;
            }
        }

        URL url;
        String prefKey = getDownloadedKey(key);

        // A malformed key fails at once through the callback, before the stored path is looked up.
        try {
            url = new URL(key);

        } catch (MalformedURLException e) {
            if (callback != null) callback.onStringReady(false, null, false);
            notifyListenersCount();
            return;
        }

        // When a path is stored, the callback gets true and that path with false as the third
        // argument, whereas the finish callback passes true there.
        if (UserPrefs.getDefault().contains(prefKey)) {
            String prefValue = UserPrefs.getDefault().getString(prefKey, null);
            if (callback != null) {
                callback.onStringReady(true, prefValue, false);
            }
            notifyListenersCount();
            return;
        }

        // When offline, the toast appears only if there is a callback and the context is an
        // Activity; the callback then receives a failure.
        if (!ApiAuth.isOnline()) {
            if (callback != null) {
                if (context instanceof Activity) {
                    MessageFactory.createToast().setText(LocalizedStrings.getMapOverlayUnavailableToast()).show();
                }
                callback.onStringReady(false, null, false);
            }

            notifyListenersCount();
            return;
        }

        // Download progress reaches listeners through onTileStarted, while unzip progress in the
        // finish callback uses onTileProgress; both are percentages of max.
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgressChange(long total, long max) {
                for (TileProgressListener listener : listeners) {
                    listener.onTileStarted(key, (int) (total * 100 / max));
                }
            }
        };

        File file = buildOverlayFile(context, url);
        FileDownloader downloader = new FileDownloader(file, key, progressListener);
        // The finish callback is attached before the task is queued, so it is already set when the
        // queue runs the task.
        downloader.setFinishListener(createFinishCallback(context, file, key, callback, downloader));
        addDownloadTask(downloader);

        notifyListenersCount();
    }


    public void addListener(TileProgressListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TileProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reports one less than getActiveCount, alongside the queue size; it is called from the finish
     * callback after the key has been removed.
     */
    public void notifyListenersRemaining() {
        for (TileProgressListener listener : listeners) {
            listener.onCountChanged(getActiveCount() - 1, getQueueSize());
        }
    }

    /**
     * Each call carries the download key; progress values are percentages computed by this class,
     * and the counts come from the task queue.
     */
    public interface TileProgressListener {

        void onTileStarted(String key, int progress);

        void onTileProgress(String key, int progress);

        void onCountChanged(int count, int queueSize);
    }
}
