/*
 * Keeps an in-memory map from schedule id to ScheduleItem, filled from the tickets availability
 * endpoint. refresh() fetches at most once per sync window and parses the schedule array into a
 * new map off to the side. Then, on the main thread, it swaps the new map in whole and posts an
 * event on the bus, after which getSchedule returns the new items. A failed request or a response
 * without a schedule array keeps the old map, and the single instance is created on the first
 * getInstance call.
 */
package com.selbero.azimov.services;

import android.graphics.Color;

import com.pritelor.config.ApiEndpoints;
import com.pritelor.config.AppConfig;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.filter.Nothing;
import com.selbero.azimov.navigation.ScheduleItem;
import com.selbero.azimov.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleCache {
    private static ScheduleCache instance;
    private HashMap<String, ScheduleItem> schedules = new HashMap<>();
    private String scheduleUrl = ApiEndpoints.ticketsAvailabilityUrl();
    /**
     * Starting at -1 makes the first refresh fetch.
     */
    private long lastFetchTime = -1;
    /**
     * Window in seconds, turned into milliseconds in shouldRefresh.
     */
    private long refreshIntervalSeconds = AppConfig.getTicketSyncWindow();

    public static ScheduleCache getInstance() {
        if (instance == null) {
            instance = new ScheduleCache();
        }
        return instance;
    }

    /**
     * Stamps the fetch time as soon as it decides to fetch, so a request that then fails still
     * blocks refetching until the window passes; with a 300 second window, a call 200 seconds
     * after a fetch returns false and one 301 seconds after returns true.
     */
    private boolean shouldRefresh() {
        final boolean[] shouldRefresh = {false};
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastFetchTime > refreshIntervalSeconds * 1000) {
            shouldRefresh[0] = true;
            lastFetchTime = currentTime;
        }
        return shouldRefresh[0];
    }

    public ScheduleItem getSchedule(String id) {
        return schedules.get(id);
    }

    public void refresh() {
        // With no endpoint configured, nothing is fetched.
        if (scheduleUrl == null) return;
        if (shouldRefresh()) {
            ApiRequest.create(Controller.getContext(), scheduleUrl).get().setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
                @Override
                public void onJsonObjectReady(boolean success, JSONObject result) {

                    if (success && result != null) {
                        JSONArray schedule = result.optJSONArray("schedule");
                        if (schedule != null) {
                            HashMap<String, ScheduleItem> items = new HashMap<>();
                            for (int i = 0; i < schedule.length(); ++i) {
                                JSONObject scheduleItem = null;
                                try {
                                    // A missing field or a bad item skips only that item, so the
                                    // map may hold fewer entries than the array. A color that does
                                    // not parse also skips only that item.
                                    scheduleItem = schedule.getJSONObject(i);
                                    String tagId = scheduleItem.getString("id");
                                    String detailPictureUrl = scheduleItem.getString("detail_picture_url");
                                    String title = scheduleItem.getString("title");
                                    String colorHexCode = scheduleItem.getString("color");
                                    String scheduleUrl = scheduleItem.getString("url");
                                    int color = Color.parseColor(colorHexCode);

                                    ScheduleItem item = new ScheduleItem(detailPictureUrl, title, color, scheduleUrl);
                                    items.put(tagId, item);
                                } catch (JSONException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }

                            // One assignment replaces the whole map, so getSchedule sees either
                            // all old or all new items, and ids missing from the response are
                            // dropped.
                            Util.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ScheduleCache.this.schedules = items;
                                    // Post an event to the bus
                                    EventHub.BusProvider.post(new Nothing());
                                }
                            });

                        }
                    }
                }
            }).send();
        }
    }
}
