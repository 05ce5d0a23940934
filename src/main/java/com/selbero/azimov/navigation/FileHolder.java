package com.selbero.azimov.navigation;

import java.io.File;

/**
 * Holds a file in a thread safe way
 */
public class FileHolder {

    /**
     * Guarded by this object's monitor; every access goes through a synchronized method.
     */
    private File file;

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        this.file = file;
    }

    /**
     * True only while a non-null file has been set.
     */
    public synchronized boolean hasFile() {
        return file != null;
    }
}
