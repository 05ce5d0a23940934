/*
 * Uses the given link as the path, passed unchanged to a Nav on tap.
 */
package com.selbero.azimov.data.tiles;

/**
 * Profile tile that opens a link (a web page or an app path).
 */
public class WebsiteTile extends PathTile {

    public WebsiteTile(String title, String linkUrl) {
        super(title, linkUrl);
    }
}
