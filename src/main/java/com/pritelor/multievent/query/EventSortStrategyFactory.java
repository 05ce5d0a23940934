/*
 * Builds the grouping step that follows sorting, turning a stream of events into a stream of
 * SortKey groups. Type 0 splits events into featured, current, upcoming and past sections by
 * comparing each event's dates with today in its own time zone, then orders sections by SortKey
 * order. Type 2 groups by the uppercase first letter of the title and orders groups by that text.
 * Any other type yields one null-key group. Only the past section is re-sorted; other groups keep
 * upstream order.
 */
package com.pritelor.multievent.query;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

import com.pritelor.multievent.MultiEventStrings;
import com.pritelor.multievent.provider.EventItem;
import com.pritelor.multievent.query.sorting.NullSafeDateTimeComparator;
import com.pritelor.multievent.sorting.NullSafeStringComparator;
import com.selbero.azimov.util.Util;

import java.util.Comparator;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class EventSortStrategyFactory implements SortStrategyFactoryContract {

    /**
     * Supplies the current date-time in the given zone; sectionKey uses its date as today.
     */
    public interface LocationProvider {
        ZonedDateTime invoke(ZoneId timeZone);
    }
    private final MultiEventStrings eventSource;
    private final LocationProvider locationProvider;

    /**
     * Constructor
     * @param eventSource the event source (for string localization)
     * @param locationProvider a method to provide date-time based on theEvents time zone.
     */

    public EventSortStrategyFactory(
        MultiEventStrings eventSource,
        LocationProvider locationProvider) {
        this.eventSource = eventSource;
        this.locationProvider = locationProvider;
    }
    
    private static int compareGroupKeys(
      io.reactivex.flowables.GroupedFlowable<SortKey, EventItem> groupA,
      io.reactivex.flowables.GroupedFlowable<SortKey, EventItem> groupB)
    {
        // Only the numeric order is compared, so sections come out featured 0, current 1, upcoming
        // 2, past 3.
        return groupA.getKey().compareKey(groupB.getKey());
    }

    private static int compareByStartDate(EventItem a, EventItem b)
    {
        final NullSafeDateTimeComparator comparator = new NullSafeDateTimeComparator();

        // b is compared with a, giving latest start first, e.g. a past event that started on the
        // 5th precedes one that started on the 2nd.
        return comparator.compareDateTimes(b.getStartDateTime(), a.getStartDateTime());
    }

    private static int compareGroupNames(
      final NullSafeStringComparator comparator,
      io.reactivex.flowables.GroupedFlowable<SortKey, EventItem> a,
      io.reactivex.flowables.GroupedFlowable<SortKey, EventItem> b)
    {
        // Letter grouping gives blank titles a null key, so the text is read only when a key
        // exists.
        final String keyA = a.getKey() == null ? null : a.getKey().getKey();
        final String keyB = b.getKey() == null ? null : b.getKey().getKey();

        return comparator.compareStrings(keyA, keyB);
    }

    private FlowableTransformer<EventItem, io.reactivex.flowables.GroupedFlowable<SortKey, EventItem>> letterGrouping() {
        return this::applyLetterGrouping;
    }

    private static SortKey noGroupKey(EventItem item) throws Exception
    {
        return null;
    }

    private static SortKey sameGroupKey(SortKey key, EventItem ignored) throws Exception
    {
        return key;
    }

    private SortKey sectionKey(
        final SortKey featured, final SortKey past, final SortKey upcoming,
        final SortKey current, EventItem item) throws Exception
    {
        // Magic-link events go to featured before any date check.
        if (item.isMagicLinkEnabled()) {
            return featured;
        }

        // Only calendar dates are compared, so time of day is ignored; e.g. with today the 10th,
        // an event from the 8th to the 10th is current, one ending the 9th is past, and one
        // starting the 11th is upcoming.
        final org.threeten.bp.LocalDate timeNow = locationProvider.invoke(item.getTimeZone()).toLocalDate();

        final org.threeten.bp.LocalDate eventStart = item.getStartDateTime().toLocalDate();
        final org.threeten.bp.LocalDate eventEnd = item.getEndDateTime().toLocalDate();

        return eventEnd.compareTo(timeNow) < 0 ?
            past :
            eventStart.compareTo(timeNow) > 0 ?
                upcoming :
                current;
    }

    private org.reactivestreams.Publisher applySectionGrouping(final SortKey featured, final SortKey past,
        final SortKey upcoming, final SortKey current, Flowable<EventItem> events) {

        // groupBy keeps upstream order inside each section; sorted() waits for the stream to
        // complete before ordering sections by SortKey order.
        return events
            .groupBy((EventItem item) -> sectionKey(featured, past, upcoming, current, item))
            .flatMap((io.reactivex.flowables.GroupedFlowable<SortKey, EventItem> group) -> groupMembers(past, group))
            .sorted((a, b) -> compareGroupKeys(a, b));
    }

    private static org.reactivestreams.Publisher applyNoGrouping(Flowable<EventItem> events) {
        return events
            .groupBy(EventSortStrategyFactory::noGroupKey);
    }

    private static org.reactivestreams.Publisher<io.reactivex.flowables.GroupedFlowable<SortKey, EventItem>> groupMembers(
        SortKey pastKey,
        io.reactivex.flowables.GroupedFlowable<SortKey, EventItem> group) throws Exception
    {
        // sectionKey always returns one of the four keys, so the key is non-null here; the past
        // group is sorted, then re-wrapped under the same key by grouping every item with pastKey.
        if (group.getKey().equals(pastKey)) {
            return group
                .sorted((a, b) -> compareByStartDate(a, b))
                .map(EventSortStrategyFactory::identity)
                .groupBy(item -> sameGroupKey(pastKey, item));
        }
        else {
            // Emit the group itself as a single item.
            return Flowable.<io.reactivex.flowables.GroupedFlowable<SortKey, EventItem>>just(group);
        }
    }

    private io.reactivex.functions.Function<EventItem, SortKey> letterKeyFunction()
    {
        // One shared "#" key collects every title that starts with a non-letter.
        final SortKey otherKey = new SortKey("#");

        return item -> letterKey(otherKey, item);
    }

    private static EventItem identity(EventItem item) throws Exception
    {
        return item;
    }

    private static SortKey letterKey(final SortKey otherKey, EventItem item) throws Exception
    {
        final String title = item.getTitle();

        // Titles failing isNotBlank get a null key and form their own group; otherwise e.g. "apple
        // fair" maps to "A" and "3D expo" to "#".
        if (Util.isNotBlank(title)) {
            final char ch = title.charAt(0);

            return Character.isLetter(ch) ?
                new SortKey(String.valueOf(ch).toUpperCase()) :
                otherKey;
        }
        else {
            return null;
        }
    }
    private org.reactivestreams.Publisher applyLetterGrouping(Flowable events) {
        // Letter keys all have order 0, so groups are ordered by key text rather than by SortKey
        // order.
        return events
            .groupBy(letterKeyFunction())
            .sorted(groupComparator());
    }

    private Comparator<io.reactivex.flowables.GroupedFlowable<SortKey, EventItem>> groupComparator()
    {
        final NullSafeStringComparator comparator = new NullSafeStringComparator();

        return (a, b) -> compareGroupNames(comparator, a, b);
    }
    private FlowableTransformer<EventItem, io.reactivex.flowables.GroupedFlowable<SortKey, EventItem>> sectionGrouping() {
        // Labels come from the localized strings; the numbers fix the display order
        // compareGroupKeys uses.
        final SortKey featured = new SortKey(eventSource.getSectionFeatured(), 0);
        final SortKey current = new SortKey(eventSource.getSectionCurrent(), 1);
        final SortKey upcoming = new SortKey(eventSource.getSectionUpcoming(), 2);
        final SortKey past = new SortKey(eventSource.getSectionPast(), 3);

        return (events) -> applySectionGrouping(featured, past, upcoming, current, events);
    }
    /**
     * Returns a strategy that puts all events into one group with a null key.
     */
    private FlowableTransformer<EventItem, io.reactivex.flowables.GroupedFlowable<SortKey, EventItem>> noGrouping() {
        return (events) -> applyNoGrouping(events);
    }
    @Override
    public FlowableTransformer<EventItem, io.reactivex.flowables.GroupedFlowable<SortKey, EventItem>> strategyFor(EventSort request) {
        // Type 0 gets sections and type 2 letters; 1, 3 and any other value get the single
        // null-key group.
        switch(request.getType())
        {
            case 0:
                return sectionGrouping();
            case 2:
                return letterGrouping();
            default:
                return noGrouping();
        }

    }
}
