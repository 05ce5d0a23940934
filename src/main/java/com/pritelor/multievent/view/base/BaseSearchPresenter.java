/*
 * Shared base for search presenters. It holds the component and the Flowable of events that
 * subclasses search, plus a view reference that attach sets and detach clears. Subclass streams
 * end in showError or onComplete, which reach the view only while one is attached. Tapping a
 * result returns RESULT_OK with the event id under EXTRA_EVENT_ID to whoever started the host
 * activity, then closes it. Subclasses supply the empty-state setup and may override the item
 * layout or the column count.
 */
package com.pritelor.multievent.view.base;

import android.app.Activity;
import android.content.Intent;

import com.pritelor.multievent.MultiEventComponentContract;
import com.pritelor.multievent.provider.EventItem;
import com.pritelor.multievent.view.EventClickListener;
import com.pritelor.multievent.view.EventViewModel;
import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Flowable;

/**
 * Base of the search presenters: keeps the attached view, the multi-event component and the
 * events searched in. A tapped result ends the search screen with the event's id as its result.
 */
public abstract class BaseSearchPresenter implements EventClickListener {

    /** Result extra holding the id of the chosen event. */
    public static final String EXTRA_EVENT_ID = "event_id";

    /**
     * The component given to the constructor, kept under this name; subclasses reach it through
     * this field.
     */
    protected final MultiEventComponentContract stringsProvider;
    protected final Flowable<EventItem> eventSource;
    /**
     * Null before attach and after detach; every view call below checks for null, so results
     * arriving after detach are dropped.
     */
    private SearchResultsView view;

    protected BaseSearchPresenter(MultiEventComponentContract component, Flowable<EventItem> eventSource) {
        this.stringsProvider = component;
        this.eventSource = eventSource;
    }

    public void attach(SearchResultsView view) {
        this.view = view;
    }

    public void detach() {
        this.view = null;
    }

    protected SearchResultsView getView() {
        return view;
    }

    /**
     * Sets the icon and texts of the empty state.
     */
    public abstract void configureEmptyView(EmptyView emptyView);

    /**
     * @return the layout of one result.
     */
    public int getItemLayout() {
        return R.layout.meg_search_item;
    }

    /**
     * @return the number of result columns.
     */
    public int getSpanCount() {
        return 1;
    }

    protected void showError(Throwable error) {
        if (view != null) {
            view.showError(error);
        }
    }

    protected void onComplete() {
        if (view != null) {
            // Runs when a search stream finishes, letting the view show its empty state if nothing
            // was shown.
            view.checkEmpty();
        }
    }

    @Override
    public void onEventClick(EventViewModel eventViewModel) {
        // A tap after detach is ignored; without this check getHostActivity would be called on
        // null.
        if (view == null) {
            return;
        }
        Activity activity = view.getHostActivity();
        Intent result = new Intent();
        result.putExtra(EXTRA_EVENT_ID, eventViewModel.getId());
        // The result must be set before finish so that the calling screen receives it.
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
