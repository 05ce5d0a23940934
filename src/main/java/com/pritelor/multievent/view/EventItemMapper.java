package com.pritelor.multievent.view;

import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.multievent.MultiEventComponentContract;
import com.pritelor.multievent.MultiEventSettings;
import com.pritelor.multievent.provider.EventItem;
import com.pritelor.multievent.query.SortKey;
import com.selbero.azimov.util.Util;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Builds list rows from events; date and city visibility follow the model's settings.
 */
public class EventItemMapper implements ItemMapper {

    private final DateTimeFormatter monthDayFormat = DateTimeFormatter.ofPattern("MMM d");
    private final DateTimeFormatter monthDayYearFormat = DateTimeFormatter.ofPattern("MMM d, yyyy");
    private final DateTimeFormatter monthDayYearZoneFormat = DateTimeFormatter.ofPattern("MMM d, yyyy zz");
    private final DateTimeFormatter dayYearZoneFormat = DateTimeFormatter.ofPattern("d, yyyy zzz");
    private MultiEventComponentContract model;

    public EventItemMapper(MultiEventComponentContract model) {
        this.model = model;
    }

    /**
     * Leaves out repeated year and month parts; the zone is shown once, on the end date.
     */
    private String formatDateRange(ZonedDateTime start, ZonedDateTime end, ZoneId zone) {
        int startYear = start.getYear();
        int startMonth = start.getMonthValue();
        int startDay = start.getDayOfMonth();

        int endYear = end.getYear();
        int endMonth = end.getMonthValue();
        int endDay = end.getDayOfMonth();

        StringBuilder sb = new StringBuilder();
        if (startYear == endYear) {
            if (startMonth == endMonth) {
                // Compares year, month and day values as returned by c, d and e on the start and
                // end values.
                if (startDay == endDay) {
                    // Single day event.
                    sb.append(monthDayYearZoneFormat.withZone(zone).format(start));
                } else {
                    // Multi day event, single month.
                    sb.append(monthDayFormat.withZone(zone).format(start))
                            .append(" - ")
                            .append(dayYearZoneFormat.withZone(zone).format(end));
                }
            } else {
                // Multi day event, multi month, single year.
                sb.append(monthDayFormat.withZone(zone).format(start))
                        .append(" - ")
                        .append(monthDayYearZoneFormat.withZone(zone).format(end));
            }
        } else {
            // Multi year event.
            sb.append(monthDayYearFormat.withZone(zone).format(start))
                    .append(" - ")
                    .append(monthDayYearZoneFormat.withZone(zone).format(end));
        }
        return sb.toString();
    }

    @Override
    public ListItem toEventModel(EventItem e) {
        String id = e.getId();
        String subtitle = "";
        MultiEventSettings settings = model.getSettings();
        // City shows only when non-blank and enabled in settings.
        if (Util.isNotBlank(e.getCity()) && settings.isShowCity()) {
            subtitle = e.getCity();
        }
        if (settings.isShowDates()) {
            // The separator goes in only when a city is already there, so a date-only subtitle has
            // no leading bar.
            if (Util.isNotBlank(subtitle)) {
                subtitle += " | ";
            }
            subtitle += formatDateRange(e.getStartDateTime(), e.getEndDateTime(),
                    e.getTimeZone());
        }
        String pictureThumbUrl = e.getPictureThumbUrl();
        // A null thumbnail URL gives a null image, while an empty string is still parsed.
        Uri thumbImage = pictureThumbUrl == null ? null : Uri.parse(pictureThumbUrl);
        String backgroundImageUrl = e.getBackgroundImageUrl();
        String pictureUrl = e.getPictureUrl();
        Uri backgroundImage = null;
        // Background image falls back to the picture URL when the background URL is empty, and
        // stays null if neither is usable.
        if (TextUtils.isEmpty(backgroundImageUrl)) {
            if (Util.isNotBlank(pictureUrl)) {
                backgroundImage = Uri.parse(pictureUrl);
            }
        } else {
            backgroundImage = Uri.parse(backgroundImageUrl);
        }
        return new EventViewModel(
                id,
                e.getTitle(),
                subtitle,
                e.getStartDateTime(),
                e.getEndDateTime(),
                e.getTimeZone(),
                thumbImage,
                backgroundImage,
                e.isActive(),
                e.isLoginRequired());
    }

    @Override
    public ListItem toHeaderModel(SortKey k) {
        return new EventHeaderViewModel(k.getKey());
    }
}
