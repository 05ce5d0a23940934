package com.pritelor.core.util;

import java.io.File;

/**
 * Utilities for general disk IO
 */
public class FileUtil {

    /**
     * Check that the provided File exists, if not, then creates it as a directory along with any
     * missing parent directories.
     *
     * @param file The file to check or create
     * @return True if the file exists or was created, otherwise false
     */
    public static boolean ensureDirectory(File file) {

        if (file == null) {
            return false;
        }

        // Returns true for any existing path, even if it is a file rather than a directory.
        if (!file.exists()) {
            return file.mkdirs();
        }

        return true;
    }

}
