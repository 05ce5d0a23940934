package com.pritelor.multievent.view;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable event row; two rows are equal only when every field, the flags included, matches.
 */
public final class EventViewModel implements ListItem {

    private final String id;
    private final String title;
    private final String subtitle;

    private final ZonedDateTime startDate;
    private final ZonedDateTime endDate;
    private final ZoneId timeZone;
    private final Uri thumbImage;
    private final Uri backgroundImage;
    private final boolean active;
    private final boolean loginRequired;

    public EventViewModel(
            @NonNull String id,
            @Nullable String title,
            @Nullable String subtitle,
            @NonNull ZonedDateTime startDate,
            @NonNull ZonedDateTime endDate,
            @NonNull ZoneId timeZone,
            @Nullable Uri thumbImage,
            @Nullable Uri backgroundImage,
            boolean isActive,
            boolean isLoginRequired
    ) {

        this.id = id;
        this.title = title;
        this.subtitle = subtitle;

        this.startDate = startDate;
        this.endDate = endDate;
        this.timeZone = timeZone;
        this.thumbImage = thumbImage;
        this.backgroundImage = backgroundImage;
        this.active = isActive;
        this.loginRequired = isLoginRequired;
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final Uri getThumbImage() {
        return thumbImage;
    }

    public final Uri getBackgroundImage() {
        return backgroundImage;
    }

    @Override
    public boolean equals(@Nullable Object p1) {

        if (this != p1) {

            if (p1 instanceof EventViewModel) {

                EventViewModel other = (EventViewModel) p1;
                // Dates, zone and images take part in equality, so a change to any of them makes a
                // row differ.
                if (Intrinsics.areEqual(id, other.id) && Intrinsics.areEqual(title, other.title) && Intrinsics.areEqual(subtitle, other.subtitle) && Intrinsics.areEqual(startDate, other.startDate) && Intrinsics.areEqual(endDate, other.endDate) && Intrinsics.areEqual(timeZone, other.timeZone) && Intrinsics.areEqual(thumbImage, other.thumbImage) && Intrinsics.areEqual(backgroundImage, other.backgroundImage)) {

                    if ((active == other.active ? true : false) && (loginRequired == other.loginRequired ? true : false)) {

                        return true;
                    }
                }

            }

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        String id = this.id;
        // Each field is folded as (result + hash) * 31, and null fields add 0.
        int result = (id != null ? id.hashCode() : 0) * 31;
        String title = this.title;
        result = (result + (title != null ? title.hashCode() : 0)) * 31;
        String subtitle = this.subtitle;
        result = (result + (subtitle != null ? subtitle.hashCode() : 0)) * 31;
        ZonedDateTime startDate = this.startDate;
        result = (result + (startDate != null ? startDate.hashCode() : 0)) * 31;
        ZonedDateTime endDate = this.endDate;
        result = (result + (endDate != null ? endDate.hashCode() : 0)) * 31;
        ZoneId timeZone = this.timeZone;
        result = (result + (timeZone != null ? timeZone.hashCode() : 0)) * 31;
        Uri thumbImage = this.thumbImage;
        result = (result + (thumbImage != null ? thumbImage.hashCode() : 0)) * 31;
        Uri backgroundImage = this.backgroundImage;
        result = (result + (backgroundImage != null ? backgroundImage.hashCode() : 0)) * 31;

        int flag = this.active ? 1 : 0;
        // Each flag adds 1 when true and 0 when false.
        result = (result + (flag != 0 ? 1 : flag)) * 31;
        flag = this.loginRequired ? 1 : 0;

        return result + (flag != 0 ? 1 : flag);
    }

    @NonNull
    @Override
    public String toString() {
        return "EventViewModel(id=" +
                this.id +
                ", title=" +
                this.title +
                ", subtitle=" +
                this.subtitle +
                ", startDate=" +
                this.startDate +
                ", endDate=" +
                this.endDate +
                ", timeZone=" +
                this.timeZone +
                ", thumbImage=" +
                this.thumbImage +
                ", backgroundImage=" +
                this.backgroundImage +
                ", isActive=" +
                this.active +
                ", isLoginRequired=" +
                this.loginRequired +
                ")";
    }
}
