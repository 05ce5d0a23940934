/*
 * Reads streams into bytes or UTF-8 text and tests text for blankness; closing the streams is left
 * to the caller.
 */
package com.selbero.azimov.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Stream and text helpers.
 */
public class DataUtil {

    private DataUtil() {
    }

    /** Reads the stream to its end (without closing it); the bytes read. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end; each chunk of up to 8192 bytes is appended as it arrives.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads the stream to its end as UTF-8 text; null when it cannot be read. */
    public static String readString(InputStream in) {
        try {
            // Decodes as UTF-8 whatever the source's encoding; a read error is logged and gives
            // null instead of an exception.
            return new String(readBytes(in), Charset.forName("UTF-8"));
        } catch (IOException e) {
            Logger.error("DataUtil", "readString failed", e);
            return null;
        }
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String value) {
        // isEmpty handles null before trim is called, so null never reaches trim.
        return TextUtils.isEmpty(value) || value.trim().length() == 0;
    }
}
