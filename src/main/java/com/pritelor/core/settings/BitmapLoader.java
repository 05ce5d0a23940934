package com.pritelor.core.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selbero.azimov.data.KeyValueTable;
import com.selbero.azimov.data.ResourceHelper;

public class BitmapLoader {

    private final Context context;
    private final KeyValueTable store;

    public BitmapLoader(Context context, KeyValueTable store) {
        this.context = context;
        this.store = store;
    }

    /**
     * Decodes the blob stored under key, falling back to a drawable of the same name, and shrinks
     * it to fit w by h. Returns null when neither source yields a bitmap.
     */
    public synchronized Bitmap loadScaledBitmap(String key, int w, int h) {
        Bitmap result = null;

        if (store != null && store.isOpen()) {
            try {
                byte[] bmpData = store.getBlob(key);
                result = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length);
            } catch (Exception ex) {
                /* something went wrong */
            }
        }

        // A missing, empty or undecodable blob leaves result null, so the drawable is tried next.
        if (result == null) {
            // try to load it from drawable
            int id = ResourceHelper.getResourceId("drawable", key);
            if (id != 0) {
                result = BitmapFactory.decodeResource(context.getResources(), id);
            }
        }

        if (result != null) {
            int resW = result.getWidth();
            int resH = result.getHeight();
            // Only downscales; a bitmap already within w by h is returned at its own size.
            if (resW > w || resH > h) {
                if (resW > w) {
                    // Width decides first; e.g. 400x300 into 200x200 gives 200x150. The height is
                    // checked again below, so a tall image is also fitted to h.
                    int ratio = (resH * w) / resW;
                    resW = w;
                    resH = ratio;
                }
                if (resH > h) {
                    // Reached when the height still exceeds h; e.g. 100x400 into 200x200 gives
                    // 50x200.
                    int ratio = (resW * h) / resH;
                    resW = ratio;
                    resH = h;
                }

                // scale bitmap
                result = Bitmap.createScaledBitmap(result, resW, resH, true);
            }
        }

        return result;
    }

}
