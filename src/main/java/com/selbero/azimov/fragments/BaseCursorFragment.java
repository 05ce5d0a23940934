/*
 * Builds a sectioned list whose only adapter is a MergeAdapter, rebuilt from scratch on every
 * refresh, and swaps the list for an EmptyView when there are no rows. The lifecycle drives it:
 * onCreate reads the arguments, onViewCreated attaches the empty view beside the ListView, and
 * onSetup runs onFragmentReady. onFragmentReady replaces the adapter, calls the subclass hooks in
 * a fixed order and starts loading. A refresh requested while the fragment is not resumed is
 * remembered in refreshPending and replayed on the next onResume. Loader results only switch
 * between the list and the empty view, based on the merged row count.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Base class of the cursor lists built from sections: its rows come from a MergeAdapter
 * (headers, cursor adapters, loading rows) that subclasses fill in onFragmentReady / reload,
 * and it shows an EmptyView in place of the list while there is nothing to show.
 */
public abstract class BaseCursorFragment extends BaseCursorListFragment {

    /**
     * The adapter of the list: subclasses append their section headers and adapters to it
     */
    protected MergeAdapter mergeAdapter = new MergeAdapter();

    /**
     * Created once per view in initViews and added to the list's parent; cleared in onDestroyView,
     * so a recreated view gets a new one attached to its own parent.
     */
    private EmptyView emptyView;

    /**
     * Set when a refresh was requested before the content could be reloaded
     */
    private boolean refreshPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        onFragmentReady();
    }

    @Override
    protected void isAnalyticsEnabled() {
        // no screen tracking of its own
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs a view as well: a pending refresh with no view stays pending until a resume that
        // has one.
        if (refreshPending && getView() != null) {
            refreshPending = false;
            onFragmentReady();
        }
    }

    /**
     * Hook for reading the fragment arguments, called from onCreate
     */
    public void readArguments(Bundle args) {
    }

    /**
     * Called once the list is set up: builds the list's merge adapter (reload), lets the subclass
     * fill it and starts loading
     */
    protected void onFragmentReady() {
        // reload must come first because it swaps in a new, empty MergeAdapter; adapters added by
        // onSetupAdapters then land in the instance that is finally set, not in a discarded one.
        reload();
        onSetupAdapters();
        setupList();
        if (getView() != null) {
            // Set again after the hooks ran; it is the same instance reload already set when a
            // view existed.
            setListAdapter(mergeAdapter);
        }
        loadContent();
    }

    /**
     * Hook for appending the section adapters to the merge adapter
     */
    public void onSetupAdapters() {
    }

    /**
     * Hook for configuring the list view before the adapter is set
     */
    public void setupList() {
    }

    /**
     * Hook for starting the loaders of the list
     */
    public void loadContent() {
    }

    /**
     * Rebuilds the list: a fresh merge adapter is set on the list, subclasses then add their
     * adapters and restart their loaders
     */
    protected void reload() {
        // A new instance rather than emptying the old one, so no section of the previous build
        // lingers; any code still holding the old reference keeps the old adapter.
        mergeAdapter = new MergeAdapter();
        if (getView() != null) {
            setListAdapter(mergeAdapter);
            // Shows the list again in case an earlier empty result had hidden it.
            setContentVisible(true);
        }
    }

    /**
     * Requests the list to be built again; when the fragment is not resumed it happens on the next
     * resume
     */
    protected void requestRefresh(boolean refresh) {
        if (!refresh) {
            return;
        }
        // Example: a refresh arriving while paused only sets refreshPending; onResume then clears
        // it and rebuilds once, so several requests made while paused lead to a single rebuild.
        if (isResumed() && getView() != null) {
            onFragmentReady();
        } else {
            refreshPending = true;
        }
    }

    /**
     * Finds the views of the list layout and adds the empty view beside the list
     */
    protected void initViews(View view) {
        // Keeps a second EmptyView from being added when initViews runs again for the same view;
        // setupEmptyView below still runs every time.
        if (emptyView == null) {
            emptyView = new EmptyView(getActivity());
            emptyView.setVisibility(View.GONE);
            ListView list = getListView();
            // When the list's parent is not a ViewGroup, the empty view is created but never
            // attached, so making it visible shows nothing.
            if (list.getParent() instanceof ViewGroup) {
                ((ViewGroup) list.getParent()).addView(emptyView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        setupEmptyView(emptyView);
    }

    /**
     * Fills the empty view with the title, message, icon and button of this list
     */
    protected void setupEmptyView(View view) {
        if (!(view instanceof EmptyView)) {
            return;
        }
        // Subclass values with fallbacks: getEmptyImage wins over getIconDrawable and
        // getEmptyMessage over getEmptySubtitle; with the defaults all of them are null.
        Drawable icon = getEmptyImage() != null ? getEmptyImage() : getIconDrawable();
        String subtitle = getEmptyMessage() != null ? getEmptyMessage() : getEmptySubtitle();
        EmptyView.Builder builder = EmptyView.Builder.of((EmptyView) view)
                .setTitle(getEmptyTitle())
                .setSubtitle(subtitle)
                .setIcon(icon);
        // The button is configured only when enabled; its listener and label default to null.
        if (isEmptyButtonVisible()) {
            builder.setButton(getEmptyButtonListener(), getEmptyButtonLabel());
        }
        builder.build();
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    /**
     * Hides the list and shows the empty view
     */
    protected void showEmptyView() {
        if (emptyView != null) {
            setupEmptyView(emptyView);
        }
        // The empty view appears only if isEmptyViewEnabled returns true; otherwise the list and
        // the empty view both end up GONE.
        setContentVisible(false);
    }

    /**
     * Shows the list (true) or the empty view in its place (false)
     */
    protected void setContentVisible(boolean visible) {
        if (getView() == null) {
            return;
        }
        getListView().setVisibility(visible ? View.VISIBLE : View.GONE);
        if (emptyView != null) {
            // Example: visible false with the default isEmptyViewEnabled of false also gives GONE,
            // so neither view shows.
            emptyView.setVisibility(visible || !isEmptyViewEnabled() ? View.GONE : View.VISIBLE);
            // the empty view shows the view built for its state only once the state is set
            emptyView.setState(emptyView.getState());
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // the empty view replaces the list when the list has no rows
        if (isEmptyViewEnabled() && getView() != null) {
            // Counts every merged row, including added view rows such as section headers, so a
            // header alone keeps the list visible.
            setContentVisible(mergeAdapter.getCount() > 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Brings the given list row (e.g. the first item of the current date) into view
     */
    protected void updateCount(int position) {
        // Positions outside the list, such as -1, are ignored rather than passed to setSelection.
        if (getView() != null && position >= 0 && position < getListView().getCount()) {
            getListView().setSelection(position);
        }
    }

    public boolean allowsRefresh() {
        return true;
    }

    protected boolean isEmptyViewEnabled() {
        return false;
    }

    public Drawable getEmptyImage() {
        return null;
    }

    public Drawable getIconDrawable() {
        return null;
    }

    public String getEmptyTitle() {
        return null;
    }

    public String getEmptySubtitle() {
        return null;
    }

    public String getEmptyMessage() {
        return null;
    }

    protected boolean isEmptyButtonVisible() {
        return false;
    }

    protected String getEmptyButtonLabel() {
        return null;
    }

    protected View.OnClickListener getEmptyButtonListener() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Dropped together with the view; initViews creates and attaches a fresh one for the next
        // view.
        emptyView = null;
        super.onDestroyView();
    }
}
