package com.selbero.azimov.sections;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.DebugSettings;
import com.selbero.azimov.adapter.ContentRowAdapter;
import com.selbero.azimov.adapter.DetailRow;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.menu.AnswerCollector;
import com.selbero.azimov.util.DateUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * Details row that is only visible within the configured feedback time
 * window of an event.
 */
public class TimedSection extends UrlDetailsSection {

    /**
     * The filter
     */
    private AnswerCollector filter;

    /**
     * Default constructor
     *
     * @param cursor   The cursor
     * @param callback The callback
     * @param item     The item data
     */
    public TimedSection(final Cursor cursor, final DetailsCallbacks callback, final DataObject item,
                        final AnswerCollector filter) {
        super(cursor, callback, item);

        this.filter = filter;
    }

    /**
     * Is the current time visible for an event
     *
     * @param event The event
     * @return True if the section is visible at the current time
     */
    public static boolean isTimeVisible(final Event event) {
        // Passing null options means only the app-wide offsets apply.
        return isTimeVisible(event, null);
    }

    /**
     * Is the current time visible for an event
     *
     * @param event         The event
     * @param styleOptions  The style options
     * @return True if the section is visible at the current time
     */
    public static boolean isTimeVisible(final Event event, final JSONObject styleOptions) {
        // is this debug is enabled?
        if (DebugSettings.getInstance().isShowHiddenFeedback()) {
            // The debug flag shows hidden feedback and skips every time check.
            return true;
        } else {
            //is there a start date to begin with?
            Date date = event.getStart();
            // An event with no start date is always visible.
            if (date != null) {
                long eventStart = date.getTime();

                // is the feedback for start of event?
                long now = DateUtil.now().getTime();
                if (AppConfig.isDetailFeedbackShowAtTimeStart() && now < eventStart) {
                    return false;
                }

                // is there a start buffer window?
                long buffer = Long.MAX_VALUE;
                if (styleOptions != null) {
                    // Long.MAX_VALUE stands for "unset", so a per-section offset of exactly that
                    // value defers to the app config.
                    buffer = styleOptions.optLong("time_start_offset", Long.MAX_VALUE);
                }

                // do we have a specific buffer on the styling options?
                if (buffer == Long.MAX_VALUE) {
                    long startOffset = AppConfig.getFeedbackTimeStartOffset();

                    // do we have a configured buffer?
                    if (startOffset != Long.MAX_VALUE) {
                        // The config offset is given in seconds and converted to milliseconds, for
                        // example 600 becomes 600000. A section's own offset is used as stored.
                        buffer = startOffset * 1000;
                    }
                }

                // do we have local buffer?
                if (buffer != Long.MAX_VALUE) {
                    // For example, with a start at T and a buffer of 600000, the section stays
                    // hidden until T plus 10 minutes.
                    if (now < eventStart + buffer) {
                        // too early
                        return false;
                    }
                }

                // is the feedback for hide time done
                long eventEnd = eventStart;
                // A hide buffer of 0 disables hiding after the event. The event end falls back to
                // its start when no end is set.
                long hideBuffer = AppConfig.getFeedbackHidePastEventBufferSeconds() * 1000;

                Date end = event.getEnd();
                if (end != null) {
                    eventEnd = end.getTime();
                }

                // finish invisible
                if (hideBuffer != 0 && now > eventEnd + hideBuffer) {
                    return false;
                }
            }
        }

        // time is visible
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VisibilityState getVisibility() {
        // is this an event?
        if (item instanceof Event) {
            // only show the items that can be detected actively here
            if (!isTimeVisible((Event) item, styleOptions)) {
                // Outside the window the section is detached rather than just hidden.
                return VisibilityState.NOT_ATTACHED;
            }
        }

        return super.getVisibility();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DetailRow createItem() {
        // grab a reference to the activity
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }

        // Same as the parent row, except it uses a content adapter that receives the answer
        // collector.
        return new ContentRowAdapter(activity,
                null, //parent
                name, //title (name from the database)
                entityType, //display style
                false,//link
                "",//picture url
                key,//table name (the _key in model terms)
                styleOptions, //style options
                item,
                filter);
    }
}
