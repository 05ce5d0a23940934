/*
 * Turns each positioned row of a details display cursor into one detail section. map first lets a
 * section registered under the row's style name build it; otherwise it resolves the name to a
 * DetailsStyle, and the switch in createComponent(DetailsStyle) picks the section class. The
 * current row is kept in a field that both createComponent methods read, so they always work on
 * the row last passed to map. One AnswerCollector is shared by every feedback section this mapper
 * creates.
 */
package com.selbero.azimov.factory;

import android.database.Cursor;

import com.pritelor.detail.DetailProvider;
import com.pritelor.detail.DetailSectionRegistry;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DetailsDisplayQueries;
import com.selbero.azimov.data.DetailsDisplayQueries.DetailsStyle;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.menu.AnswerCollector;
import com.selbero.azimov.sections.CalendarReminderSection;
import com.selbero.azimov.sections.CategoriesSection;
import com.selbero.azimov.sections.DirectionsSection;
import com.selbero.azimov.sections.EventDetailSection;
import com.selbero.azimov.sections.EventListSection;
import com.selbero.azimov.sections.FavoriteSection;
import com.selbero.azimov.sections.AddFavoriteSection;
import com.selbero.azimov.sections.FriendsSection;
import com.selbero.azimov.sections.HeaderSectionImpl;
import com.selbero.azimov.sections.LegacyDeepMapSection;
import com.selbero.azimov.sections.LinkSection;
import com.selbero.azimov.sections.MapSection;
import com.selbero.azimov.sections.VenueMapSection;
import com.selbero.azimov.sections.MessageSection;
import com.selbero.azimov.sections.PeopleSection;
import com.selbero.azimov.sections.LiveRadarSection;
import com.selbero.azimov.sections.PollSection;
import com.selbero.azimov.sections.QuestionSection;
import com.selbero.azimov.sections.RelatedSection;
import com.selbero.azimov.sections.ScheduleSection;
import com.selbero.azimov.sections.SessionDetailsSection;
import com.selbero.azimov.sections.ShareSection;
import com.selbero.azimov.sections.TagsSection;
import com.selbero.azimov.sections.TimedSection;
import com.selbero.azimov.sections.UrlDetailsSection;

import kotlin.jvm.functions.Function3;

/**
 * Maps the rows of the details display query (DetailsDisplayQueries.queryDetailsDisplay: sort
 * order, header title, style, data extension key, options, access restriction, serial, editable)
 * of a data object to the detail screen's sections: a style registered in the detail provider's
 * section registry gets its registered section, any other style the section of
 * {@link #createComponent(DetailsStyle)} (for the header styles: {@link #createComponent()}).
 * Subclasses replace the header or the sections of some styles.
 */
public class CursorMapper {

    /** The details display row being mapped. */
    protected Cursor data;
    /** The detail screen the sections belong to. */
    protected final DetailsCallbacks callbacks;
    /** The data object the detail screen shows. */
    protected final DataObject provider;
    /** The detail screen's provider (styles and registered sections), may be null. */
    protected final DetailProvider detailProvider;
    /** Gathers the answers of the screen's feedback rows. */
    protected final AnswerCollector answers = new AnswerCollector();

    /**
     * The first argument is the shown object and the last the detail provider; they go into the
     * fields provider and detailProvider, so the field provider holds the DataObject and
     * detailProvider the DetailProvider.
     */
    public CursorMapper(DataObject dataObject, DetailsCallbacks callbacks, DetailProvider provider) {
        this.provider = dataObject;
        this.callbacks = callbacks;
        this.detailProvider = provider;
    }

    /**
     * @param row a details display row, positioned
     * @return the section for the row, null when none
     */
    public DetailsRow map(Cursor row) {
        // Stored first, so that the createComponent methods and their overrides read this row.
        this.data = row;
        // Column 2 of the display query holds the style name; a null name skips the registry.
        String styleName = row.getString(2);

        // A registry lookup needs both a detail provider and a style name; if either is missing,
        // the built-in switch decides.
        if (detailProvider != null && styleName != null) {
            DetailSectionRegistry registry = detailProvider.getSectionRegistry();
            Function3<Cursor, DetailsCallbacks, DataObject, DetailsRow> registered =
                    registry != null ? registry.getProvider(styleName) : null;
            // A registered section takes priority over the built-in mapping, even for styles the
            // switch knows, and it gets the cursor still at the current row.
            if (registered != null) {
                return registered.invoke(row, callbacks, provider);
            }
        }

        // Without a detail provider, the name is resolved directly through a StyleHolder; with
        // one, the provider's own resolution is used.
        DetailsStyle style = detailProvider != null
                ? detailProvider.getDisplayStyle(styleName).getStyle()
                : new DetailsDisplayQueries.StyleHolder(styleName).getStyle();

        // Every style that has no registered section reaches the switch, and styles without a case
        // of their own end in its default branch.
        return createComponent(style);
    }

    /**
     * @return the header section of the detail screen
     */
    protected HeaderSectionImpl createComponent() {
        // Subclasses override this to supply their own header.
        return new HeaderSectionImpl(data, callbacks, provider);
    }

    /**
     * @return the section for a (non header) style; styles showing data extension values or links
     * get a link row
     */
    protected DetailsRow createComponent(DetailsStyle style) {
        // Several styles share one section class; for example, all six share styles get a
        // ShareSection built from the same row, callbacks and data object as any other section.
        switch (style) {
            case HEADER:
            case HEADER_WIDE:
            case HEADER_CENTERED_TITLE:
            case HEADER_LONGBREATHED_TITLE_AND_CATEGORY:
                // All four header styles go through the overridable header method rather than
                // creating the header here, so a subclass's header is used for each of them.
                return createComponent();
            case ADD_FAVORITE:
                return new AddFavoriteSection(data, callbacks, provider);
            case VENUE_MAP:
            case SUBVENUES_MAP:
                return new VenueMapSection(data, callbacks, provider);
            case VENUE_ARCGIS_MAP:
                return new LegacyDeepMapSection(data, callbacks, provider);
            case VENUE:
                return new DirectionsSection(data, callbacks, provider);
            case SCHEDULE:
                return new ScheduleSection(data, callbacks, provider);
            case SUBINDEX_BY_GROUP:
            case SUBINDEX_COMBINED:
                return new LinkSection(data, callbacks, provider);
            case SPONSORS:
                return new EventListSection(data, callbacks, provider);
            case SUBVENUES:
                return new RelatedSection(data, callbacks, provider);
            case SUBEVENTS:
                return new MapSection(data, callbacks, provider);
            case PARTICIPANTS:
                return new PeopleSection(data, callbacks, provider);
            case ACTION_TICKETS:
                return new EventDetailSection(data, callbacks, provider);
            case CATEGORIES:
            case ATTENDEE_CATEGORIES:
                return new CategoriesSection(data, callbacks, provider);
            case SHARE:
            case SHARE_FACEBOOK:
            case SHARE_TWITTER:
            case SHARE_EMAIL:
            case SHARE_SMS:
            case SHARE_LINKEDIN:
                return new ShareSection(data, callbacks, provider);
            case SESSION_LIVE:
                return new SessionDetailsSection(data, callbacks, provider);
            case SESSION_LIVE_STREAM:
                return new MessageSection(data, callbacks, provider);
            case SESSION_LIVE_POLLS:
                return new PollSection(data, callbacks, provider);
            case SESSION_LIVE_RADAR:
                return new LiveRadarSection(data, callbacks, provider);
            case FEEDBACK:
                // Only feedback sections get the shared collector, so the answers from all
                // feedback rows of one screen gather in the same AnswerCollector.
                return new TimedSection(data, callbacks, provider, answers);
            case QUESTION:
                return new QuestionSection(data, callbacks, provider);
            case TAGS:
            case ADD_TAG:
                return new TagsSection(data, callbacks, provider);
            case ADD_REMINDER:
                return new CalendarReminderSection(data, callbacks, provider);
            case FRIEND_COMMON_FAVORITES:
                return new FriendsSection(data, callbacks, provider);
            case FRIEND_SCHEDULE:
                return new FavoriteSection(data, callbacks, provider);
            default:
                // Any DetailsStyle value without a case above becomes a UrlDetailsSection.
                return new UrlDetailsSection(data, callbacks, provider);
        }
    }
}
