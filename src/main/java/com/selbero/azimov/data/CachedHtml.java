/*
 * Maps an HTML page of the event database to a file in the app cache.
 */
package com.selbero.azimov.data;

import java.io.File;

import com.selbero.azimov.Controller;

/**
 * A page of HTML of the event database together with the file it is cached in for the web view
 * (one file per page and database).
 */
public class CachedHtml extends HtmlPage {

    public CachedHtml(long page) {
        super(page);
    }

    /**
     * @return the cache file of the page (it may not exist yet)
     */
    public File getFile() {
        // The html directory is created on demand, so calling getFile has a side effect. The file
        // name joins the database name and the page serial, keeping pages of different event
        // databases apart.
        File dir = new File(Controller.getContext().getCacheDir(), "html");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, StorageManager.getDbName() + "_" + getSerial() + ".html");
    }
}
