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

/**
 * Lists every part the multi-event screens can ask for. An implementation may return a new object
 * on each call, except where it says otherwise.
 */
public interface MultiEventComponentContract extends AppComponent
{
    MultiEventSettings settings();

    MultiEventStyle style();

    MultiEventStrings strings();

    TabProvider listPresenter();

    /**
     * Supplies the factory that the list screens use to create their view models.
     */
    androidx.fragment.app.Fragment viewModelFactory();

    ItemMapper listScreen();

    EventFragmentFactory searchView();

    SortOptions sortOptions();

    LocationProvider preferenceStore();

    EventQueryContract eventListPresenter();

    EventComparatorProvider sortComparator();

    SortStrategyFactoryContract eventFilter();

    UpcomingEventQueryContract eventListInteractor();

    TextEventSearchContract navigator();

    /**
     * Callers should expect one shared store, because sync status and event streams are read
     * through it.
     */
    EventStore eventStore();
}
