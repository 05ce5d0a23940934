/*
 * Holds one multi-event catalog entry as an immutable value. Code in the same package fills a
 * mutable Builder field by field and passes it to the constructor, which checks the required
 * fields and copies each value once. Start and end are kept as ZonedDateTime with their own
 * offsets, while a separate ZoneId names the event's zone. Deprecated getters convert the dates to
 * java.util.Date.
 */
package com.pritelor.multievent.provider;

import java.util.Date;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class EventItem
{
    private final String    id;
    private final String    title;
    private final ZonedDateTime       startDate;
    private final ZonedDateTime       endDate;
    /**
     * Zone id kept apart from the offsets carried by startDate and endDate; EventMapper writes its
     * id out separately.
     */
    private final ZoneId        timeZone;
    private final String    city;
    private final String    country;
    private final double    latitude;
    private final double    longitude;
    private final String    pictureUrl;
    private final String    pictureThumbUrl;
    private final String    description;
    private final boolean   active;
    private final String    website;
    private final String    venue;
    private final String    originalId;
    private final String    registrationLink;
    private final String    passwordResetUrl;
    private final String    authUrl;
    private final String    authToken;
    private final String    originalCode;
    private final boolean   loginRequired;
    private final String    extra;
    private final boolean   magicLinkEnabled;
    private final String    backgroundImageUrl;
    /**
     * Stored and returned as the same Date object the builder held.
     */
    private final Date      accessTimestamp;
    private final boolean   featured;

    public boolean isMagicLinkEnabled()
    {
        return magicLinkEnabled;
    }

    public Date getAccessTimestamp()
    {
        return accessTimestamp;
    }

    public boolean isFeatured()
    {
        return featured;
    }

    /**
     * A plain mutable holder with no setters or checks. Unset numbers default to 0.0 and unset
     * flags to false, so a coordinate that was never set reads as 0.0 rather than as absent.
     */
    static class Builder
    {
        String  id;
        String  title;
        ZonedDateTime startDate;
        ZonedDateTime endDate;
        ZoneId  timeZone;
        String  city;
        String  country;
        double  latitude;
        double  longitude;
        String  pictureUrl;
        String  pictureThumbUrl;
        String  description;
        boolean active;
        String  website;
        String  venue;
        String  originalId;
        String  registrationLink;
        String  passwordResetUrl;
        String  authUrl;
        String  authToken;
        String  originalCode;
        boolean loginRequired;
        String  extra;
        boolean magicLinkEnabled;
        String  backgroundImageUrl;
        boolean featured;
        Date    accessTimestamp;
    }

    EventItem(Builder builder)
    {
        // The id, both dates and the time zone must be non-null, or an IllegalArgumentException is
        // thrown; every other field may be null. A blank but non-null id passes this check.
        if (builder.id == null || builder.endDate == null || builder.startDate == null || builder.timeZone == null)
        {
            throw new IllegalArgumentException("Fields object contains null parameters that should be non-null");
        }
        id = builder.id;
        title = builder.title;
        startDate = builder.startDate;
        endDate = builder.endDate;
        timeZone = builder.timeZone;
        city = builder.city;
        country = builder.country;
        latitude = builder.latitude;
        longitude = builder.longitude;
        pictureUrl = builder.pictureUrl;
        pictureThumbUrl = builder.pictureThumbUrl;
        description = builder.description;
        website = builder.website;
        venue = builder.venue;
        active = builder.active;
        originalId = builder.originalId;
        originalCode = builder.originalCode;
        registrationLink = builder.registrationLink;
        backgroundImageUrl = builder.backgroundImageUrl;
        passwordResetUrl = builder.passwordResetUrl;
        authUrl = builder.authUrl;
        authToken = builder.authToken;
        loginRequired = builder.loginRequired;
        extra = builder.extra;
        magicLinkEnabled = builder.magicLinkEnabled;
        accessTimestamp = builder.accessTimestamp;
        featured = builder.featured;
    }

    /**
     * Never null for a constructed item; EventLoader also rejects blank ids before building.
     */
    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    @Deprecated
    public Date getStartDate()
    {
        // Drops the zone and keeps only the instant: a start of 10:00 at offset +02:00 becomes the
        // Date for 08:00 UTC.
        return new Date(startDate.toInstant().toEpochMilli());
    }

    @Deprecated
    public Date getEndDate()
    {
        return new Date(endDate.toInstant().toEpochMilli());
    }

    /**
     * Returns the stored value with its original offset intact; ZonedDateTime is immutable, so
     * callers cannot alter it.
     */
    public ZonedDateTime getStartDateTime()
    {
        return startDate;
    }

    public ZonedDateTime getEndDateTime()
    {
        return endDate;
    }

    public ZoneId getTimeZone()
    {
        return timeZone;
    }

    public String getCity()
    {
        return city;
    }

    public String getCountry()
    {
        return country;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public String getPictureUrl()
    {
        return pictureUrl;
    }

    public String getPictureThumbUrl()
    {
        return pictureThumbUrl;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isActive()
    {
        return active;
    }

    public String getWebsite()
    {
        return website;
    }

    public String getVenue()
    {
        return venue;
    }

    public String getOriginalId()
    {
        return originalId;
    }

    public String getOriginalCode()
    {
        return originalCode;
    }

    public String getRegistrationLink()
    {
        return registrationLink;
    }

    public String getBackgroundImageUrl()
    {
        return backgroundImageUrl;
    }

    public String getPasswordResetUrl()
    {
        return passwordResetUrl;
    }

    public String getAuthUrl()
    {
        return authUrl;
    }

    public String getAuthToken()
    {
        return authToken;
    }

    public boolean isLoginRequired()
    {
        return loginRequired;
    }

    public String getExtra()
    {
        return extra;
    }
}
