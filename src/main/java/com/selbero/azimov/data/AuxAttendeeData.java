/*
 * Builds one auxiliary data row for a referenced record from a JSON object and writes it into the
 * aux_attendee_data table of the user-data database. The JSON constructor stores the given type as
 * the row key and copies the recognised, non-empty attributes into fields. insert() turns the
 * fields into ContentValues and replaces any row it conflicts with. A serialRef of "-1" is logged
 * and nothing is written.
 */
package com.selbero.azimov.data;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.util.Logger;

public class AuxAttendeeData {

    private static final String LOG_TAG = AuxAttendeeData.class.toString();

    /**
     * Every instance writes this same constant into the table_name column, and nothing in the
     * class changes it.
     */
    private String tableName = "a";

    /**
     * Not assigned anywhere in this class, so it stays null and toContentValues leaves the serial
     * column out of the insert.
     */
    private String serial;
    private String serialRef;

    private String title;
    private String subtitle;
    private String pictureUrl;
    private String link;
    private String value;
    private String grouping;

    private int sortOrder;
    private String key;

    public AuxAttendeeData(String serialRef) { this.serialRef = serialRef; }

    /**
     * Chains to the one-argument constructor so serialRef is set before readJson runs; the type
     * argument becomes the value of the key column.
     */
    public AuxAttendeeData(String serialRef, String type, JSONObject object) {
        this(serialRef);
        this.key = type;
        readJson(object);
    }

    /**
     * Keys that match no case are ignored. For sort_order, a non-numeric string such as "3a" is
     * logged and sortOrder keeps its previous value, which is 0 on a new object.
     */
    private void setAttribute(String key, String value) {
        switch (key) {
            case "title":
                title = value;
                break;
            case "subtitle":
                subtitle = value;
                break;
            case "picture_url":
                pictureUrl = value;
                break;
            case "link":
                link = value;
                break;
            case "value":
                this.value = value;
                break;
            case "grouping":
                grouping = value;
                break;
            case "sort_order":
                try {
                    sortOrder = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Logger.error(LOG_TAG, "invalid sort order", e);
                }
                break;
        }
    }

    private void readJson(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString returns "" for JSON null and gives the string form of numbers, so
            // {"sort_order": 5} arrives here as "5" and is then parsed back to 5.
            String value = jsonObject.optString(key);
            // Empty values are skipped, so a blank attribute cannot overwrite a field set earlier.
            if (!TextUtils.isEmpty(value)) {
                setAttribute(key, value);
            }
        }
    }

    private ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // The serial column is added only when a serial is present; every other column is put
        // every time, null values included.
        if (!TextUtils.isEmpty(getSerial())) {
            cv.put("serial", getSerial());
        }

        cv.put("table_name", getTableName());
        cv.put("serial_ref", getSerialRef());

        cv.put("key", getKey());
        cv.put("title", getTitle());
        cv.put("subtitle", getSubtitle());
        cv.put("picture_url", getPictureUrl());
        cv.put("link", getLink());
        cv.put("value", getValue());
        cv.put("grouping", getGrouping());
        cv.put("sort_order", getSortOrder());

        return cv;
    }

    private SQLiteDatabase getDatabase() {
        return UserDataDatabase.getInstance().openDatabase();
    }

    public String getSerial() {
        return serial;
    }

    public String getTableName() {
        return tableName;
    }

    public String getSerialRef() {
        return serialRef;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getLink() {
        return link;
    }

    public String getValue() {
        return value;
    }

    public String getGrouping() {
        return grouping;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getKey() {
        return key;
    }

    public void insert() {
        if (!serialRef.equals("-1")) {
            // CONFLICT_REPLACE deletes any existing row that clashes on a unique constraint and
            // inserts this one in its place.
            getDatabase().insertWithOnConflict(
                    "aux_attendee_data",
                    null,
                    toContentValues(),
                    SQLiteDatabase.CONFLICT_REPLACE
            );
        } else {
            Logger.error(LOG_TAG, "INVALID SERIAL REF");
        }
    }
}
