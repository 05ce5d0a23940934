/*
 * Passes the caller's link through unchanged as the path, so a tap navigates to exactly that link.
 */
package com.selbero.azimov.data.tiles;

/**
 * Profile tile that shows the user's badge code as a barcode (a /barcode_viewer link with its
 * format and size).
 */
public class BarcodeTile extends PathTile {

    public BarcodeTile(String title, String linkUrl) {
        super(title, linkUrl);
    }
}
