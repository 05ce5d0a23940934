package com.selbero.azimov.sections;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.analytics.events.Event;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.util.Logger;
import com.pritelor.detail.DetailProvider;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DetailsDisplayQueries;
import com.selbero.azimov.favorite.ItemSelectionListener;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.model.EntityType;
import com.selbero.azimov.util.LabelStyler;
import com.selbero.azimov.util.ModelUtils;
import com.selbero.azimov.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of details row
 */
public abstract class DetailsSection implements DetailsRow {
    /**
     * A counter to generate unique loader IDs.
     */
    private static AtomicInteger idCounter = new AtomicInteger(999);
    /**
     * The cursor
     */
    protected final Cursor cursor;
    /**
     * The activity
     */
    protected final WeakReference<FragmentActivity> activityRef;
    /**
     * The host
     */
    protected final Nav host;
    /**
     * The name
     */
    protected final String name;
    /**
     * The section styling
     */
    protected final DetailsDisplayQueries.DetailsStyle entityType;
    /**
     * The item
     */
    protected final DataObject item;
    /**
     * The context
     */
    protected Context context;
    /**
     * Stays null when the item matches none of the types in resolveSectionType, and isSectionType
     * would then throw.
     */
    protected EntityType sectionType;
    /**
     * The position in the cursor
     */
    protected long position;
    /**
     * The style options
     */
    protected JSONObject styleOptions = new JSONObject();
    /**
     * The selection listener
     */
    protected ItemSelectionListener listener = new ItemSelectionListener() {

        // The no-op default lets notifyChanged run before any listener is set.
        @Override
        public void onItemSelected(DetailsRow item) {
            //NO OP default listener
        }
    };
    /**
     * Null until getView runs; updateVisibility dereferences it, so it must not be called before
     * then.
     */
    protected View view;
    /**
     * The list of controls to stylize with a 'label'
     */
    private List<TextView> labelViews = new ArrayList<>();
    /**
     * The list of controls to stylize with a 'value'
     */
    private List<TextView> valueViews = new ArrayList<>();
    /**
     * The unique loader ID, assigned once when the instance is created.
     */
    private int loaderId = idCounter.getAndIncrement();

    /**
     * Default constructor
     *
     * @param cursor   The cursor
     * @param callback The callback
     * @param item     The item
     */
    public DetailsSection(final Cursor cursor, final DetailsCallbacks callback,
                          final DataObject item) {
        // set the cursor
        this.cursor = cursor;

        // set the context
        Activity ctx = callback.getActivity();
        // Held weakly so a section that outlives its activity does not keep it alive;
        // getActivity() can therefore return null at any time.
        activityRef = new WeakReference<>(callback.getActivity());
        if (ctx != null) {
            // The application context is kept instead of the activity so the strong reference
            // cannot leak the activity. It stays null if there was no activity at construction.
            context = ctx.getApplicationContext();
        }

        // the item level
        this.item = item;

        // the navigation host
        this.host = callback.getNavigation();

        // the name is the first column in any cursor built by a
        // DetailsDisplayQueries these are either specific to a section type
        // or generically added displaySection(...) for a set of options.
        String val = cursor.getString(1);
        // A null or empty column 1 becomes "", so getName never returns null.
        name = TextUtils.isEmpty(val) ? "" : val;

        // the table name
        val = cursor.getString(2);
        // Column 2 holds the table name, which selects the display style used by subclasses.
        entityType = ProductBase.getInstance().getScreen(DetailProvider.class).getDisplayStyle(val).getStyle();

        // parse and get all the style options attribute
        parseStyleOptions(cursor.getString(4));

        // the position
        position = cursor.getLong(6);

        // resolve the section type
        resolveSectionType();
    }

    /**
     * Parse and create the style options JSON from the cursor value at index 4.
     *
     * @param attr The value
     */
    private void parseStyleOptions(final String attr) {
        if (!TextUtils.isEmpty(attr)) {
            try {
                // On malformed JSON the field keeps its empty default object, so style lookups
                // simply find nothing.
                styleOptions = new JSONObject(attr);
            } catch (JSONException e) {
                Logger.logError("DetailsSectionImpl", "createStyleOptions", e);
            }
        }
    }

    /**
     * Apply the current visibility state to the view.
     */
    protected void updateVisibility() {
        // Any state other than VISIBLE maps to a non-visible view state.
        int visibility = ViewUtils.toVisibility(getVisibility() == VisibilityState.VISIBLE);
        view.setVisibility(visibility);
    }

    /**
     * @return Returns references to the data object
     */
    public DataObject getItem() {
        return item;
    }

    /**
     * @param parent The parent of the view
     * @return Creates and returns the view that represents the details
     */
    protected abstract View createView(final ViewGroup parent);

    /**
     * @param id id of the loader
     * @param b  args of the loader
     * @return The cursor used by the view
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle b) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VisibilityState getVisibility() {
        return VisibilityState.VISIBLE;
    }

    /**
     * Register a 'content' text view as a label (default styling)
     *
     * @param view The view to register
     */
    protected final void registerTextView(final TextView view) {
        // Only the label list is filled here; valueViews is handed to the styler as given.
        labelViews.add(view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // NO OP
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // NO OP
    }

    /**
     * Track all events to the analytics module.
     *
     * @param event The event
     */
    protected void trackEvent(final Event event) {
        ProductBase.getInstance().getAnalytics().track(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSelectionListener(final ItemSelectionListener listener) {
        // set instance
        this.listener = listener;
    }

    /**
     * @param sectionType
     * @return true if section type is equal to given
     */
    protected final boolean isSectionType(EntityType sectionType) {
        return this.sectionType.equals(sectionType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final ViewGroup parent) {
        // create the view using the implementing subclass
        view = createView(parent);

        // update visibility
        updateVisibility();

        // should we execute default decoration
        if (shouldAddDecorations()) {
            // apply the label styling to the content
            LabelStyler.applyLabelStyles(view, labelViews, valueViews);
        }

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // valid activity
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // get the loader manager
            LoaderManager manager = activity.getSupportLoaderManager();
            // Destroys this section's loader by its instance-unique id so that other sections'
            // loaders stay untouched.
            manager.destroyLoader(loaderId);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClickable() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        // no view, no refresh needed
        if (view == null) {
            return;
        }

        // update visibility
        updateVisibility();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDividerEnabled() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExpandable() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getPosition() {
        return position;
    }

    @Override
    public void onAttach() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject getStyleOptions() {
        return this.styleOptions;
    }

    /**
     * Initialize the LoaderManager. Use this method when the section requires
     * data to be displayed.
     */
    protected void initLoader() {
        // grab a reference to the loader manager
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Loader start failures are only logged, and the section then stays without data.
        try {
            // get the loader manager
            LoaderManager manager = activity.getSupportLoaderManager();

            // start the loader
            manager.restartLoader(loaderId, null, this);
        } catch (Exception e) {
            Logger.logDebug("DetailsSectionImpl", "Error: " + e.getMessage());
        }
    }

    /**
     * @return Returns a reference to the host activity
     */
    protected FragmentActivity getActivity() {
        return activityRef.get();
    }

    /**
     * @return An empty subtitle
     */
    public final String getSubtitle() {
        return "";
    }

    /**
     * Resolve what kind of section type this item is.
     */
    protected void resolveSectionType() {
        // Order matters: the first matching check wins, and leads and meetings share the LEAD
        // type.
        if (ModelUtils.isEvent(item)) {
            sectionType = EntityType.EVENT;
        } else if (ModelUtils.isEventType(item)) {
            sectionType = EntityType.INDEX;
        } else if (ModelUtils.isVenue(item)) {
            sectionType = EntityType.VENUE;
        } else if (ModelUtils.isAttendee(item)) {
            sectionType = EntityType.ATTENDEE;
        } else if (ModelUtils.isLead(item) || ModelUtils.isMeeting(item)) {
            sectionType = EntityType.LEAD;
        }
    }

    /**
     * Should we automatically add decorations to this row
     *
     * @return Returns true if decorations should be added
     */
    protected boolean shouldAddDecorations() {
        return true;
    }

    /**
     * Notify view changes observers
     */
    protected void notifyChanged() {
        listener.onItemSelected(this);
    }

    public Context getContext() {
        return context;
    }
}
