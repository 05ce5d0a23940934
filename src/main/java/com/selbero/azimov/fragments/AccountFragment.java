/*
 * A Fragment subclass whose only shown member is a static lookup against the cached event catalog
 * table.
 */
package com.selbero.azimov.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.data.StorageManager;

/**
 * The account (multi-event) screen. Only its check whether the current event is one of the
 * events cached from the event catalog is used.
 */
public class AccountFragment extends Fragment {

    /**
     * @return true when the event currently open is in the cached event catalog
     */
    public static boolean isCurrentEventCached(Context context) {
        // Passes the current database name and the column name pid to the cache table; a non-null
        // result means cached, and null means not cached.
        return CachePidTable.getInstance(context).getStringFromPid(StorageManager.getDbName(), "pid") != null;
    }
}
