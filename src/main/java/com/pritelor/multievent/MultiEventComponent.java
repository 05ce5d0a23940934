/*
 * Acts as the factory for the multi-event feature, building settings, strings, style, views,
 * queries, sorting helpers, location and the event store from the one Context given at
 * construction. Many collaborators receive this component itself, so they pull whatever else they
 * need through the same accessors. The event store is the only state kept between calls: it is
 * created on first request and reused afterwards, so every caller shares one EventProvider.
 */
package com.pritelor.multievent;

import android.content.Context;

import com.pritelor.core.location.LocationProvider;
import com.pritelor.core.location.LocationProviderImpl;
import com.pritelor.multievent.provider.EventProvider;
import com.pritelor.multievent.provider.EventStore;
import com.pritelor.multievent.query.EventComparatorFactory;
import com.pritelor.multievent.query.EventComparatorProvider;
import com.pritelor.multievent.query.EventQueryContract;
import com.pritelor.multievent.query.EventQueryRepository;
import com.pritelor.multievent.query.EventSortStrategyFactory;
import com.pritelor.multievent.query.SortStrategyFactoryContract;
import com.pritelor.multievent.query.TextEventSearch;
import com.pritelor.multievent.query.TextEventSearchContract;
import com.pritelor.multievent.query.UpcomingEventQuery;
import com.pritelor.multievent.query.UpcomingEventQueryContract;
import com.pritelor.multievent.view.EventFragmentFactory;
import com.pritelor.multievent.view.EventItemMapper;
import com.pritelor.multievent.view.ItemMapper;
import com.pritelor.multievent.view.TabListProvider;
import com.pritelor.multievent.view.TabProvider;
import com.pritelor.multievent.view.list.ListFragmentFactory;
import com.pritelor.multievent.view.list.SortOptions;
import com.pritelor.multievent.view.list.ViewModelFactory;

import java.util.Calendar;

import org.threeten.bp.ZonedDateTime;

/**
 * Wires the multi-event screens together. Every accessor except getEventStore() builds a new instance
 * on each call, so callers must not count on getting the same object twice.
 */
public class MultiEventComponent implements MultiEventComponentContract
{
    private final Context   context;
    /**
     * Null until getEventStore() is first called; after that it holds one provider for the
     * lifetime of this component.
     */
    private EventStore      eventStore;

    public MultiEventComponent(Context context)
    {
        this.context = context;
    }

    @Override
    public MultiEventSettings getSettings()
    {
        return new MultiEventSettings(context);
    }

    @Override
    public MultiEventStyle getStyle()
    {
        return new MultiEventStyle();
    }

    @Override
    public MultiEventStrings getStrings()
    {
        return new MultiEventStrings(context);
    }

    @Override
    public TabProvider getTabProvider()
    {
        // Each call reads a fresh MultiEventStrings, so tab titles come from the context's current
        // resources.
        return new TabListProvider(getStrings());
    }

    @Override
    public androidx.fragment.app.Fragment createEventFragment()
    {
        return new ViewModelFactory();
    }

    @Override
    public ItemMapper listScreen()
    {
        return new EventItemMapper(this);
    }

    @Override
    public EventFragmentFactory searchView()
    {
        return new ListFragmentFactory(this);
    }

    @Override
    public SortOptions sortOptions()
    {
        return new SortOptions();
    }

    @Override
    public LocationProvider getLocationProvider()
    {
        return new LocationProviderImpl(context);
    }

    @Override
    public void start()
    {
        // NO OP
    }

    @Override
    public EventQueryContract getEventQuery()
    {
        return new EventQueryRepository(this);
    }

    @Override
    public EventComparatorProvider getEventComparatorProvider()
    {
        return new EventComparatorFactory();
    }

    @Override
    public SortStrategyFactoryContract getSortStrategyFactory()
    {
        // A method reference is passed rather than a fixed time, so the current time is read each
        // time the factory calls it, not once here.
        return new EventSortStrategyFactory(getStrings(), ZonedDateTime::now);
    }

    @Override
    public UpcomingEventQueryContract eventListInteractor()
    {
        // Calendar.getInstance() is taken at call time in the default zone and locale, so each
        // query starts from the moment it was created.
        return new UpcomingEventQuery(this, Calendar.getInstance());
    }

    @Override
    public TextEventSearchContract getSearchContract()
    {
        return new TextEventSearch(this);
    }

    @Override
    public EventStore getEventStore()
    {
        // The first call builds the provider with newly read settings; later calls skip this and
        // return the cached instance.
        if (eventStore == null)
        {
            eventStore = new EventProvider(context, getSettings());
        }
        return eventStore;
    }
}
