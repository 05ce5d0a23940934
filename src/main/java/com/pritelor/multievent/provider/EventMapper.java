/*
 * Converts an EventItem into the CatalogEvent form used for syncing, field by field. Dates go out
 * twice: once as formatted java.util.Date values and once as ISO offset strings, alongside the
 * zone id. Coordinates, the access timestamp and the featured flag are not set on the result.
 */
package com.pritelor.multievent.provider;

import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.util.DateFormatter;

import org.threeten.bp.format.DateTimeFormatter;

public class EventMapper
{
    public static CatalogEvent toSyncEvent(EventItem event)
    {
        final CatalogEvent syncEvent = new CatalogEvent();
        syncEvent.setPid(event.getId());
        // The boolean is stored as an int: 1 for active and 0 otherwise.
        syncEvent.setActive(event.isActive() ? 1 : 0);
        // Uses the deprecated Date getters, so only the instant survives here; the offset is kept
        // by the ISO strings set two lines below.
        syncEvent.setTimeStart(DateFormatter.formatLongDate(event.getStartDate()));
        syncEvent.setTimeStop(DateFormatter.formatLongDate(event.getEndDate()));
        // ISO_OFFSET_DATE_TIME writes the time with its offset, for example ending in
        // T10:00:00+02:00, which matches the form EventLoader parses back.
        syncEvent.setStartDateTz(event.getStartDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        syncEvent.setEndDateTz(event.getEndDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        syncEvent.setTz(event.getTimeZone().getId());
        syncEvent.setCity(event.getCity());
        syncEvent.setCountry(event.getCountry());
        syncEvent.setPictureUrl(event.getPictureUrl());
        syncEvent.setDescription(event.getDescription());
        syncEvent.setWebsite(event.getWebsite());
        syncEvent.setPictureThumb(event.getPictureThumbUrl());
        syncEvent.setBackgroundImageUrl(event.getBackgroundImageUrl());
        syncEvent.setVenue(event.getVenue());
        syncEvent.setOriginalCode(event.getOriginalCode());
        syncEvent.setOriginalId(event.getOriginalId());
        syncEvent.setRegistrationLink(event.getRegistrationLink());
        syncEvent.setPasswordResetPageUrl(event.getPasswordResetUrl());
        syncEvent.setExtra(event.getExtra());
        syncEvent.setAuthUrl(event.getAuthUrl());
        syncEvent.setAuthToken(event.getAuthToken());
        syncEvent.setLoginRequired(event.isLoginRequired());
        syncEvent.setExtra(event.getExtra());
        syncEvent.setMagicLinkEnabled(Boolean.valueOf(event.isMagicLinkEnabled()));
        return syncEvent;
    }
}
