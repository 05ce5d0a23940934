/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Its provider is declared in the app's manifest so that the platform creates it at app start; it
 * answers no queries and only takes off the app's autopilot.
 */
package com.urbanairship;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Created at app start: takes off the autopilot the manifest names (Autopilot.automaticTakeOff).
 */
public class UrbanAirshipProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Autopilot.automaticTakeOff(getContext());
        return true;
    }

    /**
     * Every query returns null and every write touches 0 rows here, unlike the SDK's provider,
     * which serves Airship's own tables.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
