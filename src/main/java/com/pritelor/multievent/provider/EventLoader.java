/*
 * Streams EventItem rows from the local cache table as RxJava Flowables. Each observe method
 * defers creation, so the cursor query runs again for every subscriber. The created Flowable
 * buffers items and runs emitEvents, which maps each row to a Builder and emits only the rows that
 * pass validation. observeRecentEvents reads getCurrentEvents(context), and observeAllEvents reads
 * getRecentlyAccessed(). emitEvents always finishes by closing the cursor and completing the
 * emitter.
 */
package com.pritelor.multievent.provider;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateFormatter;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.util.concurrent.Callable;

import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

class EventLoader
{
    private final Context         context;
    /**
     * Source of the cursors; one of its query methods is called once per subscription.
     */
    private final CachePidTable cursorProvider;

    EventLoader(Context context, CachePidTable cursorProvider)
    {
        this.context = context;
        this.cursorProvider = cursorProvider;
    }

    private void emitAllEvents(FlowableEmitter<EventItem> emitter) throws Exception
    {
        // Uses getRecentlyAccessed(); observeAllEvents routes here.
        emitEvents(emitter, cursorProvider.getRecentlyAccessed());
    }

    private void emitEvents(FlowableEmitter<EventItem> emitter, Cursor cursor)
    {
        try
        {
            // A null or empty cursor emits nothing, but the finally block below still runs, so
            // subscribers get onComplete.
            if (cursor == null || cursor.getCount() <= 0)
            {
                return;
            }
            // Each getColumnIndexOrThrow throws IllegalArgumentException if its column is absent.
            // The catch below logs that, and the stream completes with no items instead of
            // failing. Resolving the indexes once before the loop avoids looking them up for each
            // row.
            final int idIndex = cursor.getColumnIndexOrThrow("pid");
            final int titleIndex = cursor.getColumnIndexOrThrow("title");
            final int startIndex = cursor.getColumnIndexOrThrow("start_date_tz");
            final int endIndex = cursor.getColumnIndexOrThrow("end_date_tz");
            final int timeZoneIndex = cursor.getColumnIndexOrThrow("tz");
            final int cityIndex = cursor.getColumnIndexOrThrow("city");
            final int countryIndex = cursor.getColumnIndexOrThrow("country");
            final int latIndex = cursor.getColumnIndexOrThrow("gps_lat");
            final int lngIndex = cursor.getColumnIndexOrThrow("gps_lng");
            final int picIndex = cursor.getColumnIndexOrThrow("picture_url");
            final int thumbIndex = cursor.getColumnIndexOrThrow("picture_thumb");
            final int backgroundIndex = cursor.getColumnIndexOrThrow("background_image_url");
            final int descIndex = cursor.getColumnIndexOrThrow("description");
            final int websiteIndex = cursor.getColumnIndexOrThrow("website");
            final int venueIndex = cursor.getColumnIndexOrThrow("venue");
            final int activeIndex = cursor.getColumnIndexOrThrow("active");
            final int originalIdIndex = cursor.getColumnIndexOrThrow("original_id");
            final int registrationLinkIndex = cursor.getColumnIndexOrThrow("registration_link");
            final int passwordResetPageUrlIndex = cursor.getColumnIndexOrThrow("password_reset_page_url");
            final int authUrlIndex = cursor.getColumnIndexOrThrow("auth_url");
            final int authTokenIndex = cursor.getColumnIndexOrThrow("auth_token");
            final int originalCodeIndex = cursor.getColumnIndexOrThrow("original_code");
            final int loginRequiredIndex = cursor.getColumnIndexOrThrow("login_required");
            final int extraIndex = cursor.getColumnIndexOrThrow("extra");
            final int magicLinkEnabledIndex = cursor.getColumnIndexOrThrow("magic_link_enabled");
            final int internalTimestampIndex = cursor.getColumnIndexOrThrow("access_timestamp");
            final int featuredIndex = cursor.getColumnIndexOrThrow("featured");
            // Checking for cancellation before each row stops reading as soon as the subscriber
            // cancels.
            while (!emitter.isCancelled() && cursor.moveToNext())
            {
                final EventItem.Builder builder = new EventItem.Builder();
                builder.id = cursor.getString(idIndex);
                builder.title = cursor.getString(titleIndex);
                builder.city = cursor.getString(cityIndex);
                builder.country = cursor.getString(countryIndex);
                builder.latitude = cursor.getDouble(latIndex);
                builder.longitude = cursor.getDouble(lngIndex);
                builder.pictureUrl = cursor.getString(picIndex);
                builder.pictureThumbUrl = cursor.getString(thumbIndex);
                builder.backgroundImageUrl = cursor.getString(backgroundIndex);
                builder.description = cursor.getString(descIndex);
                builder.website = cursor.getString(websiteIndex);
                builder.venue = cursor.getString(venueIndex);
                // Integer flags count as true only when greater than zero, so 1 gives true, while
                // 0 or a negative value gives false.
                builder.active = cursor.getInt(activeIndex) > 0;
                builder.originalId = cursor.getString(originalIdIndex);
                builder.registrationLink = cursor.getString(registrationLinkIndex);
                builder.passwordResetUrl = cursor.getString(passwordResetPageUrlIndex);
                builder.authUrl = cursor.getString(authUrlIndex);
                builder.authToken = cursor.getString(authTokenIndex);
                builder.originalCode = cursor.getString(originalCodeIndex);
                builder.loginRequired = cursor.getInt(loginRequiredIndex) > 0;
                builder.extra = cursor.getString(extraIndex);
                builder.magicLinkEnabled = cursor.getInt(magicLinkEnabledIndex) > 0;
                builder.accessTimestamp = DateFormatter.parseDateTime(cursor.getString(internalTimestampIndex));
                builder.featured = cursor.getInt(featuredIndex) > 0;
                try
                {
                    final String timeZoneId = cursor.getString(timeZoneIndex);
                    // A blank zone id leaves timeZone null, which drops the row at the check
                    // below.
                    if (Util.isNotBlank(timeZoneId))
                    {
                        builder.timeZone = ZoneId.of(timeZoneId);
                    }
                }
                catch (org.threeten.bp.DateTimeException e)
                {
                    Logger.debug("EventStore", "Event " + builder.id + " has an invalid time zone: " + e.getMessage());
                }
                try
                {
                    // Expects ISO text with an explicit offset, such as a value ending in
                    // T10:00:00+02:00. Text without an offset fails to parse and leaves startDate
                    // null.
                    builder.startDate = ZonedDateTime.parse(cursor.getString(startIndex), DateTimeFormatter.ISO_OFFSET_DATE_TIME);
                }
                catch (org.threeten.bp.format.DateTimeParseException e)
                {
                    Logger.debug("EventStore", "Event " + builder.id + " has an invalid start date: " + e.getMessage());
                }
                try
                {
                    builder.endDate = ZonedDateTime.parse(cursor.getString(endIndex), DateTimeFormatter.ISO_OFFSET_DATE_TIME);
                }
                catch (org.threeten.bp.format.DateTimeParseException e)
                {
                    Logger.debug("EventStore", "Event " + builder.id + " has an invalid end date: " + e.getMessage());
                }
                // Repeats the constructor's null checks and also rejects blank ids, so new
                // EventItem(builder) cannot throw here; bad rows are skipped rather than ending
                // the stream.
                if (Util.isNotBlank(builder.id) && builder.endDate != null && builder.startDate != null && builder.timeZone != null)
                {
                    emitter.onNext(new EventItem(builder));
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            Logger.debug("EventStore", e.toString());
        }
        finally
        {
            CursorUtils.close(cursor);
            emitter.onComplete();
        }
    }

    private void emitRecentEvents(FlowableEmitter<EventItem> emitter) throws Exception
    {
        emitEvents(emitter, cursorProvider.getCurrentEvents(context));
    }

    private org.reactivestreams.Publisher<EventItem> createAllEventsFlowable() throws Exception
    {
        // BUFFER queues every emitted item until the subscriber requests it, so a slow consumer
        // holds the whole result set in memory.
        return Flowable.create(emitter -> emitAllEvents(emitter), io.reactivex.BackpressureStrategy.BUFFER);
    }

    private org.reactivestreams.Publisher<EventItem> createRecentEventsFlowable() throws Exception
    {
        return Flowable.create(emitter -> emitRecentEvents(emitter), io.reactivex.BackpressureStrategy.BUFFER);
    }

    Flowable<EventItem> observeRecentEvents()
    {
        // defer postpones creating the Flowable, and with it the cursor query, until subscription,
        // so each new subscriber triggers a fresh query.
        return Flowable.defer((Callable<org.reactivestreams.Publisher<? extends EventItem>>) () -> createRecentEventsFlowable());
    }

    Flowable<EventItem> observeAllEvents()
    {
        // Returns the stream fed by getRecentlyAccessed() through emitAllEvents.
        return Flowable.defer((Callable<org.reactivestreams.Publisher<? extends EventItem>>) () -> createAllEventsFlowable());
    }
}
