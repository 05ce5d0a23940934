/*
 * Adds tile overlays to a GoogleMap: one that covers the map with plain white 256-pixel tiles, and
 * one that reads PNG tiles from a local folder laid out as zoom/x/y. getOverlaysFolder supplies
 * that folder under the app's files directory and creates it if needed. createBlankTile encodes
 * the white tile once, so every tile request reuses the same bytes.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.selbero.azimov.data.StorageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Locale;

public class MapOverlaysUtils {

    public static TileOverlay addBlankTileOverlay(GoogleMap mMap) {
        // Encoded once per overlay; getTile hands back the same array for every x, y and zoom.
        final byte[] blankTile = createBlankTile();
        TileProvider blankTileProvider = new TileProvider() {
            @Override
            public Tile getTile(int x, int y, int zoom) {
                return new Tile(256, 256, blankTile);
            }
        };
        return mMap.addTileOverlay(new TileOverlayOptions().tileProvider(blankTileProvider));
    }

    public static TileOverlay addFileTileOverlay(GoogleMap mMap, final String overlaysPath) {
        final String urlTemplate = "file://" + overlaysPath + "/%d/%d/%d.png";
        TileProvider customTileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized java.net.URL getTileUrl(int x, int y, int zoom) {
                // Flips the row index, because the files count rows from the bottom while the map
                // asks from the top: at zoom 2 there are 4 rows, so y 0 reads row 3. Locale.US
                // keeps the digits ASCII.
                String s = String.format(Locale.US, urlTemplate, zoom, x, (1 << zoom) - y - 1);
                try {
                    return new java.net.URL(s);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
            }
        };
        return mMap.addTileOverlay(new TileOverlayOptions().tileProvider(customTileProvider));
    }

    public static String getOverlaysFolder(Context c) {
        String path = StorageManager.getFilesDir(c) + File.separator + "overlays" + File.separator;
        File f = new File(path);
        if(!f.exists()){
            boolean success = f.mkdirs();
            // A failed mkdirs is only logged; the path, which ends with a separator, is still
            // returned.
            if(!success){
                String tag = "com.selbero.azimov.util.MapOverlaysUtils";
                Logger.error(tag, "getOverlaysFolder failed to create folder: " + path);
            }
        }

        return path;
    }

    private static byte[] createBlankTile() {
        Bitmap bmp = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bmpdata = stream.toByteArray();
        // The bitmap is released once its PNG bytes have been copied out.
        bmp.recycle();
        return bmpdata;
    }

}
