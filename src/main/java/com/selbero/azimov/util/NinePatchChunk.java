/*
 * Reads the binary chunk of a nine-patch bitmap into x and y divisions, padding and colors. parse
 * reads the buffer in native byte order: a flag byte, three count bytes, eight skipped bytes, four
 * padding ints, four more skipped bytes, then the three int arrays.
 */
package com.selbero.azimov.util;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
    public Rect padding = new Rect();
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;

    public static NinePatchChunk parse(byte[] chunk) {
        ByteBuffer buffer = ByteBuffer.wrap(chunk)
                .order(ByteOrder.nativeOrder());
        // A zero first byte makes parse return null and read nothing more.
        byte wasSerialized = buffer.get();

        if (wasSerialized == 0) return null;

        NinePatchChunk data = new NinePatchChunk();
        // Counts are signed bytes, so a byte above 127 becomes a negative size, and creating the
        // array throws.
        data.xDivs = new int[buffer.get()];
        data.yDivs = new int[buffer.get()];
        data.colors = new int[buffer.get()];

        checkDivCount(data.xDivs.length);
        checkDivCount(data.yDivs.length);

        // skip 8 bytes
        buffer.getInt();
        buffer.getInt();

        data.padding.left = buffer.getInt();
        data.padding.right = buffer.getInt();
        data.padding.top = buffer.getInt();
        data.padding.bottom = buffer.getInt();

        // skip 4 bytes
        buffer.getInt();

        readIntArray(data.xDivs, buffer);
        readIntArray(data.yDivs, buffer);
        readIntArray(data.colors, buffer);

        return data;
    }

    /**
     * Rejects zero or odd division counts; for example, 3 throws while 4 passes. The colors count
     * is not checked.
     */
    private static void checkDivCount(int length) {
        if (length == 0 || (length & 0x01) != 0) {
            // zero or odd
            throw new RuntimeException("invalid nine-patch: " + length);
        }
    }

    /**
     * Fills the whole array from the buffer's current position and advances it, so the three calls
     * must stay in the order xDivs, yDivs, colors.
     */
    private static void readIntArray(int[] data, ByteBuffer buffer) {
        for (int i = 0, n = data.length; i < n; ++i) {
            data[i] = buffer.getInt();
        }
    }
}
