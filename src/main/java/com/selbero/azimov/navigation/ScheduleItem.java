/*
 * Immutable value holder for one schedule entry: four public final fields set once by the
 * constructor, with no checks, so any string may be null.
 */
package com.selbero.azimov.navigation;

/**
 * One entry of the ticket schedule list (ScheduleCache): its picture, title, color and link.
 */
public class ScheduleItem {

    public final String detailPictureUrl;
    public final String title;
    public final int color;
    public final String url;

    public ScheduleItem(String detailPictureUrl, String title, int color, String url) {
        this.detailPictureUrl = detailPictureUrl;
        this.title = title;
        this.color = color;
        this.url = url;
    }
}
