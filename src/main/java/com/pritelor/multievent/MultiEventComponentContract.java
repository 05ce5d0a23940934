/*
 * Declares the accessors that multi-event code uses to reach its settings, strings, style,
 * screens, queries, sorting helpers, location and event store, on top of the app-wide
 * AppComponent.
 */
package com.pritelor.multievent;

import com.pritelor.core.AppComponent;
import com.pritelor.core.location.LocationProvider;
import com.pritelor.multievent.provider.EventStore;
import com.pritelor.multievent.query.EventComparatorProvider;
import com.pritelor.multievent.query.EventQueryContract;
import com.pritelor.multievent.query.SortStrategyFactoryContract;
import com.pritelor.multievent.query.TextEventSearchContract;
import com.pritelor.multievent.query.UpcomingEventQueryContract;
import com.pritelor.multievent.view.EventFragmentFactory;
import com.pritelor.multievent.view.ItemMapper;
import com.pritelor.multievent.view.TabProvider;
import com.pritelor.multievent.view.list.SortOptions;

public interface MultiEventComponentContract extends AppComponent
{
    MultiEventSettings getSettings();

    MultiEventStyle getStyle();

    MultiEventStrings getStrings();

    TabProvider getTabProvider();

    /**
     * MultiEventComponent answers with a new ViewModelFactory on each call.
     */
    androidx.fragment.app.Fragment createEventFragment();

    ItemMapper listScreen();

    EventFragmentFactory searchView();

    SortOptions sortOptions();

    LocationProvider getLocationProvider();

    EventQueryContract getEventQuery();

    EventComparatorProvider getEventComparatorProvider();

    SortStrategyFactoryContract getSortStrategyFactory();

    UpcomingEventQueryContract eventListInteractor();

    TextEventSearchContract getSearchContract();

    /**
     * In MultiEventComponent this is the one accessor that returns the same instance on repeated
     * calls.
     */
    EventStore getEventStore();
}
