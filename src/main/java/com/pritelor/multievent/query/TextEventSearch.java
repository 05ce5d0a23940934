/*
 * Turns a stream of search strings into the events whose title or city contains each string,
 * ignoring case. The event list is read on the first search and replayed for later ones. Each
 * search filters it in parallel on the io scheduler.
 */
package com.pritelor.multievent.query;

import io.reactivex.Flowable;

import com.pritelor.multievent.MultiEventComponentContract;
import com.pritelor.multievent.provider.EventItem;
import com.selbero.azimov.util.Util;

/**
 * Text based event search engine - finds items containing the supplied text.
 */
public class TextEventSearch implements TextEventSearchContract {

    private final Flowable<EventItem> eventSource;

    /**
     * Constructor
     * @param database the event data component
     */
    public TextEventSearch(MultiEventComponentContract database) {
        eventSource = database.getEventQuery()
            .getAllEvents()
            .cache();
    }

    private boolean containsText(String searchText, EventItem item) {
        final String title = item.getTitle();
        final String city = item.getCity();

        // searchText must already be lower case; e.g. "ber" matches city "Berlin", and blank
        // titles or cities never match.
        return (Util.isNotBlank(title) && title.toLowerCase().contains(searchText))
         || (Util.isNotBlank(city) && city.toLowerCase().contains(searchText));
    }
    private boolean containsTextChecked(String upperText, EventItem it) throws Exception
    {
        return containsText(upperText, it);
    }

    /**
     * Finds the events whose title or city contains the text, ignoring case.
     *
     */
    public Flowable<EventItem> search(final String inText) {

        final String upperText = inText.toLowerCase();

        // sequential() merges the parallel rails, so results may not keep the source order.
        return eventSource
            .parallel()
            .runOn(io.reactivex.schedulers.Schedulers.io())
            .filter((EventItem item) ->
                containsTextChecked(upperText, item))
            .sequential();
    }
    @Override
    public org.reactivestreams.Publisher<EventItem> apply(Flowable<String> upstream) {
        // Blank queries are dropped; with flatMap, results of an earlier query may still arrive
        // after a later query starts.
        return upstream
            .filter(Util::isNotBlank)
            .flatMap(this::search);
    }
}
