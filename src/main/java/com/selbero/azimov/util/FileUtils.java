/*
 * Copies streams and files to disk, unpacks gzip and zip streams, and deletes folder trees. Every
 * single-file writer goes through one buffered copy loop. That loop creates missing parent
 * folders, replaces the target and always closes the input stream it was given, so callers hand
 * their stream over. unzip runs its own loop because the zip stream must stay open from one entry
 * to the next, and it keeps one byte count across all entries for progress.
 */
package com.selbero.azimov.util;

import com.selbero.azimov.listeners.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: copying, writing streams, gzip and zip extraction, recursive delete.
 */
public class FileUtils {

    /**
     * Each read and write moves at most this many bytes (8 KiB); copyAndClose and unzip both
     * allocate one such buffer per file.
     */
    private static final int BUFFER_SIZE = 8192;

    private FileUtils() {
    }

    /** Copies the stream into the file (replacing it) and closes the stream; the bytes written. */
    private static long copyAndClose(InputStream in, File target, ProgressListener listener, long total, long done)
            throws IOException {
        // The mkdirs result is not checked; if the folders cannot be made, opening the
        // FileOutputStream below fails with an IOException instead.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long written = 0;
        // Naming the caller's stream as a resource closes it even when opening the target or
        // writing fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                if (listener != null) {
                    // Progress is this file's bytes added to the done offset. For example, done
                    // 1000 and 300 written so far reports 1300 of total.
                    listener.onProgressChange(done + written, total);
                }
            }
        }
        return written;
    }

    /** Writes the stream to the file, replacing it, and closes the stream. */
    public static void writeStream(InputStream in, File target) throws IOException {
        copyAndClose(in, target, null, 0, 0);
    }

    /** The same as {@link #writeStream(InputStream, File)}. */
    public static void copyToFile(InputStream in, File target) throws IOException {
        writeStream(in, target);
    }

    /** Copies the file. */
    public static void copy(File source, File target) throws IOException {
        // The stream opened here is closed by copyAndClose; a missing source throws
        // FileNotFoundException before the target is created.
        writeStream(new FileInputStream(source), target);
    }

    /** Writes the gzip stream's content, uncompressed, to the file; the file. */
    public static File decompressGzip(InputStream in, File target) throws IOException {
        copyAndClose(new GZIPInputStream(in), target, null, 0, 0);
        return target;
    }

    /**
     * Extracts the zip stream into the folder (created if needed), telling the listener the bytes
     * extracted against the total size given; the folder. Entries that would land outside the
     * folder are skipped.
     */
    public static File unzip(InputStream in, File folder, long totalSize, ProgressListener listener) throws IOException {
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        // The trailing separator makes the prefix test exact. With root "/data/out/", an entry
        // resolving to "/data/outside/a" fails the test instead of slipping through on the shared
        // "/data/out" prefix.
        String root = folder.getCanonicalPath() + File.separator;
        long done = 0;
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                // An entry named like "../x" resolves outside the folder and is skipped. So is an
                // entry resolving to the folder itself, whose canonical path lacks the trailing
                // separator.
                if (!target.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int n;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, not of
                    // the archive, so each entry's bytes land only in its own file.
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        // done counts uncompressed bytes over every entry written so far, so the
                        // reported ratio means something only when totalSize is the archive's
                        // total uncompressed size.
                        done += n;
                        if (listener != null) {
                            listener.onProgressChange(done, totalSize);
                        }
                    }
                }
                zip.closeEntry();
            }
        }
        return folder;
    }

    /** Deletes the file, or the folder with everything in it; true when it is gone. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles gives null for a plain file (and when the folder cannot be listed), so a plain
        // file goes straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Failures among the children are ignored. The result only tells whether this file or
        // folder itself went, and a folder that still holds an undeletable child makes delete
        // return false.
        return file.delete();
    }
}
