/*
 * Streams a download from an input stream into an output stream in 10 KB chunks and reports
 * cumulative progress to listeners when an expected size is known. After the copy it can check an
 * MD5 digest and unpack a gzip file. setMd5 and setCompressedFile must be called before download()
 * for either step to run. When both are set, the digest is taken over the compressed file, then
 * that file is gunzipped into a sibling ".unzip" file and renamed onto the target. A final
 * progress event reports expectedSize of expectedSize, and the listener list is then emptied.
 */
package com.selbero.azimov.services;

import android.util.Base64;

import com.selbero.azimov.listeners.ProgressListener;
import com.selbero.azimov.util.FileUtils;
import com.selbero.azimov.util.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Downloads a remote database
 */
public class DatabaseDownloader {

    /**
     * If null, no progress is reported
     */
    private Integer expectedSize;
    /**
     * Starts at the constructor's currentBytes so that a resumed download reports from its
     * existing offset; for example, a start of 4096 followed by one 10240-byte read reports 14336.
     */
    private long bytesRead;
    private OutputStream output;
    private InputStream input;
    /**
     * Hex form of the expected digest, set only through setMd5; while null the MD5 check is
     * skipped.
     */
    private String md5;
    /**
     * Guarded by synchronizing on the list itself; the constructor adds its listener even when it
     * is null, so every notification loop skips null entries.
     */
    private final ArrayList<ProgressListener> listeners = new ArrayList<>();
    /**
     * When non-null, the MD5 check and the gunzip step read this file instead of targetFile, so it
     * has to be the file the output stream is filling.
     */
    private File compressedFile;
    private File targetFile;

    public DatabaseDownloader(final OutputStream target, final InputStream source, final ProgressListener listener, long currentBytes, final Integer size, final File destinationFile) throws IOException {
        this.output = target;
        this.input = source;
        this.bytesRead = currentBytes;
        this.expectedSize = size;
        this.listeners.add(listener);
        this.targetFile = destinationFile;
    }


    public void download() throws IOException {
        // A 10 KB buffer is reused for every read.
        byte[] data = new byte[1024 * 10];
        int count = 0;
        // The loop ends on end of stream (-1) and also on any read that returns 0 bytes.
        while ((count = input.read(data)) > 0) {
            // bytesRead only advances while a size is known, so with a null size it keeps the
            // constructor's starting value.
            if (expectedSize != null) {
                bytesRead += count;
                synchronized (listeners) {
                    for (ProgressListener l : listeners) {
                        if (l != null) {
                            l.onProgressChange(bytesRead, expectedSize);
                        }
                    }
                }
            }
            // Only the first count bytes are written, so bytes left in the buffer from an earlier,
            // longer read are never copied.
            output.write(data, 0, count);
        }

        // Compare with MD5
        if (md5 != null) {
            FileInputStream fileIn;
            // The digest is taken over whichever file holds the raw downloaded bytes, which means
            // before any decompression.
            if (compressedFile != null) {
                fileIn = new FileInputStream(compressedFile);
            } else {
                fileIn = new FileInputStream(targetFile);
            }
            String downloadedFileMD5 = HashUtils.md5(fileIn);


            // A mismatch throws before the decompression block, so the compressed file is left on
            // disk and listeners get no final event.
            if (!downloadedFileMD5.equals(md5)) {
                throw new IOException("MD5 mismatch. HeaderMD5=" + md5 + " / DownloadedFileMD5=" + downloadedFileMD5);
            }
        }

        if (compressedFile != null) {
            // The gzip is unpacked next to the target, for example "db.temp" becomes
            // "db.temp.unzip", and is then moved onto the target by renaming.
            File decompressedFile = new File(targetFile.getPath() + ".unzip");
            final InputStream stream = new FileInputStream(compressedFile);
            decompressedFile = FileUtils.decompressGzip(stream, decompressedFile);
            // The file returned by FileUtils.decompressGzip is checked for existence rather than
            // trusted.
            if (!decompressedFile.exists()) {
                throw new IOException("Cannot decompress GZip DB to db.temp.unzip");
            }
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            // If the rename fails, the unpacked copy is deleted but the compressed file is kept,
            // and the call throws.
            if (!decompressedFile.renameTo(targetFile)) {
                decompressedFile.delete();
                throw new IOException("Cannot move DB from db.temp.unzip to db.temp");
            }
            // The compressed file is removed only after the unpacked database has been moved into
            // place.
            compressedFile.delete();
        }

        // The final event passes expectedSize as both values so listeners see completion; clearing
        // the list stops any later download() call on this instance from notifying them again.
        if (expectedSize != null) {
            synchronized (listeners) {
                for (ProgressListener l : listeners) {
                    if (l != null) {
                        l.onProgressChange(expectedSize, expectedSize);
                    }
                }
                listeners.clear();
            }
        }
    }


    public void setCompressedFile(File compressedFile) {
        this.compressedFile = compressedFile;
    }

    /**
     * The value is Base64-decoded to raw digest bytes and then hex-encoded so it can be compared
     * with the string from HashUtils.md5. A null argument leaves any earlier value in place.
     */
    public void setMd5(String eTagString) {

        if (eTagString != null) {
            byte[] bytes = Base64.decode(eTagString, Base64.DEFAULT);
            this.md5 = HashUtils.toHex(bytes);
        }
    }

}
