/*
 * Records indoor position samples (coordinates, level, signal strength, beacon major) in the
 * FootFallTracking table and posts them to a configured endpoint. A record gets a random UUID and
 * the current storage name as pid when built from values, or is rebuilt from a cursor row. save()
 * inserts on a new background thread. upload() is gated by canUpload, reads every row through
 * getAll, sends them as a JSON array, and on a success status calls deleteOld, which trims the
 * table to its five newest rows. The upload time gate is static, so all callers in the process
 * share it.
 */
package com.selbero.azimov.favorites;

import android.content.ContentValues;
import android.os.Build;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootFallRecord extends DatabaseModel {

    private static final String TAG = "f";
    /**
     * Zero at start, so the first online check passes; it is set the moment an upload is allowed,
     * before the request is sent or answered, so a failed request still waits a full interval.
     */
    private static long lastUploadTime = 0L;

    private String uuid;
    private double latitude;
    private double longitude;
    private int level;
    private int rssi;
    private String beaconMajor;
    private long timestamp;
    /**
     * Taken from StorageManager.getDbName() at construction, or from the pid column when read
     * back.
     */
    private String pid;

    public FootFallRecord(
            double latitude,
            double longitude,
            int level,
            int rssi,
            String beaconMajor,
            long timestamp) {

        this.uuid = UUID.randomUUID().toString();
        this.latitude = latitude;
        this.longitude = longitude;
        this.level = level;
        this.rssi = rssi;
        this.beaconMajor = beaconMajor;
        this.timestamp = timestamp;
        this.pid = StorageManager.getDbName();
    }

    public FootFallRecord(Cursor c) {
        this.uuid = c.getString(c.getColumnIndex("uuid"));
        this.latitude = c.getDouble(c.getColumnIndex("lat"));
        this.longitude = c.getDouble(c.getColumnIndex("lng"));
        this.level = c.getInt(c.getColumnIndex("level"));
        this.rssi = c.getInt(c.getColumnIndex("rssi"));
        this.beaconMajor = c.getString(c.getColumnIndex("beacon_major"));
        Date d = DateUtil.parseDatabaseDate(c.getString(c.getColumnIndex("timestamp")));
        // A timestamp that DateUtil cannot parse (null result) is kept as -1 rather than failing.
        this.timestamp = d==null?-1:d.getTime();
        this.pid = c.getString(c.getColumnIndex("pid"));
    }

    private static String[] getColumns() {
        return new String[]{"uuid", "lat", "lng", "level", "rssi", "beacon_major", "timestamp", "pid"};
    }

    /**
     * Check if current time - lastUploadTime meets required interval
     *
     * @return true if it can, false if it can not make any upload request (on
     *         errors returns false)
     */
    private static boolean canUpload() {

        if (!ApiAuth.isOnline()) return false;

        // Check on last time we did this
        long currentTime = System.currentTimeMillis();
        // Strictly greater than the interval: with a 30 second delay, a call 30000 ms after the
        // last allowed one is refused and one at 30001 ms passes.
        if ((currentTime - lastUploadTime) > getUploadIntervalMillis()) {
            lastUploadTime = currentTime;

            return true;
        }

        return false;
    }

    /**
     * Get required time interval (in milliseconds)
     * between uploads.
     */
    private static long getUploadIntervalMillis() {
        // The configured delay is in seconds and is converted to milliseconds as a long, e.g. 15
        // becomes 15000.
        return ((long) AppConfig.getIndoorFootfallTrackSyncDelay()) * 1000L;
    }

    /**
     * Check if footfall tracking is enabled
     */
    public static boolean isEnabled() {
        return AppConfig.isIndoorFootfallTrackingEnabled();
    }

    /**
     * Get list of all footfall records
     */
    public static List<FootFallRecord> getAll() {

        // No selection is given, so rows for every pid are returned, oldest first by the stored
        // timestamp text.
        Cursor c = getDatabase().query(
                "FootFallTracking",
                FootFallRecord.getColumns(),
                null,
                null,
                null,
                null,
                "timestamp ASC");

        List<FootFallRecord> results = new ArrayList<>(c.getCount());

        FootFallRecord ffr;

        while (c.moveToNext()) {
            ffr = new FootFallRecord(c);
            results.add(ffr);
        }

        c.close();

        return results;
    }

    /**
     * Post all entries to remote api endpoint
     */
    public static void upload() {
        if (!canUpload()) {
            return;
        }

        List<FootFallRecord> records = FootFallRecord.getAll();

        // no records to upload - no changes
        if (records.isEmpty()) {
            return;
        }

        JSONArray data = new JSONArray();

        // A record whose JSON build throws is logged and left out; data.put comes last, so no
        // half-built object is added.
        for (FootFallRecord ffr : records) {
            try {
                JSONObject o = new JSONObject();
                o.put("beacon_major", ffr.getBeaconMajor());
                o.put("lastUpdated", ffr.getTimestamp());
                o.put("latitude", ffr.getLatitude());
                o.put("longitude", ffr.getLongitude());
                o.put("pid", ffr.getPid());
                o.put("cid", StorageManager.getCompanyId(Controller.getContext()));
                o.put("level", ffr.getLevel());
                o.put("uuid", ffr.getUuid());
                // The RSSI value is sent under the accuracy key, and name carries the device model
                // from Build.MODEL.
                o.put("accuracy", ffr.getRssi());
                o.put("name", Build.MODEL);
                data.put(o);
            } catch (JSONException e) {
                Logger.error(TAG, "Error while writing FootFallTracking JSON Array");
            }
        }

        String url = AppConfig.getIndoorFootfallTrackUrl();

        // start building request
        ApiRequest
                .create(Controller.getContext(), url)
                .setJsonArray(data)
                .setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject response) {
                        // Rows are trimmed only when the request succeeds and the body carries
                        // status success; a missing status defaults to error, so any other
                        // response leaves the table intact and the rows are sent again next time.
                        if (success && response != null) {
                            if (response.optString("status", "error").equals("success")) {
                                FootFallRecord.deleteOld();
                            }
                        }
                    }
                })
                .send();
    }

    /**
     * Drop old records from FootFallTracking table in SQLite database
     */
    public static void deleteOld() {

        // Keeps the five rows with the latest timestamp, across every pid, and deletes all others;
        // the kept rows stay in the table, so the next upload sends them again. Example: with 12
        // rows, the 7 oldest are removed.
        String QUERY =
            "DELETE FROM FootFallTracking WHERE uuid NOT IN (" +
            "  SELECT uuid" +
            "  FROM (" +
            "    SELECT uuid" +
            "    FROM FootFallTracking" +
            "    ORDER BY timestamp DESC" +
            "    LIMIT 5" +
            "  )" +
            ");";

        getDatabase().execSQL(QUERY);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLevel() {
        return level;
    }

    public int getRssi() {
        return rssi;
    }

    public String getBeaconMajor() {
        return beaconMajor;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPid() {
        return pid;
    }

    public void save() {
        // The insert runs on its own thread so the caller does not wait on the database; save
        // returns before the row exists, and nothing orders it against a concurrent upload.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("uuid", FootFallRecord.this.getUuid());
                contentValues.put("lat", FootFallRecord.this.getLatitude());
                contentValues.put("lng", FootFallRecord.this.getLongitude());
                contentValues.put("level", FootFallRecord.this.getLevel());
                contentValues.put("rssi", FootFallRecord.this.getRssi());
                contentValues.put("beacon_major", FootFallRecord.this.getBeaconMajor());
                // The millisecond timestamp is turned into a Date and stored as the database date
                // string that the cursor constructor parses back.
                contentValues.put("timestamp", DateUtil.DateWrapper.of(new Date(FootFallRecord.this.getTimestamp())).toDatabaseString());
                contentValues.put("pid", FootFallRecord.this.getPid());

                getDatabase().insert("FootFallTracking", null, contentValues);
            }
        }).start();
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return "FootFallTracking{" +
                "mPid='" + pid + '\'' +
                ", mTimestamp=" + timestamp +
                ", mBeaconMajor='" + beaconMajor + '\'' +
                ", mRssi=" + rssi +
                ", mLevel=" + level +
                ", mLong=" + longitude +
                ", mLat=" + latitude +
                ", mUUID='" + uuid + '\'' +
                '}';
    }
}
