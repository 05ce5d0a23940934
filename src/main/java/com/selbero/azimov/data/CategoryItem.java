/*
 * Holds one category row read from a cursor: its id, title, event count and thumbnail URL. The
 * cursor must already sit on a row that has every column read here, or the constructor throws.
 */
package com.selbero.azimov.data;

import android.database.Cursor;

import java.io.Serializable;

/**
 * Category item read from a cursor
 * 
 */
public class CategoryItem implements Serializable {

    private int catId = -1;

    private String title = "";

    private int count = 0;

    private String thumbImage = null;

    /**
     * Constructor
     * 
     * @param cursor
     */
    public CategoryItem(Cursor cursor) {
        this.catId = cursor.getInt(cursor.getColumnIndexOrThrow("cat_id"));
        this.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        this.count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        this.thumbImage = cursor.getString(cursor.getColumnIndexOrThrow("thumb_image"));
    }

    /**
     * @return the catId
     */
    public int getCatId() {
        return catId;
    }

    /**
     * @return the thumb URL as string
     */
    public String getThumbImage() {
        return thumbImage;
    }

    @Override
    public String toString() {
        // For a title of Music and a count of 12 this gives Music (12).
        return title + " (" + count + ")";
    }
}
