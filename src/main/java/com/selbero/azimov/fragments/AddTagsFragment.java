package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.TagAutoCompleteAdapter;
import com.selbero.azimov.menu.TagSelectionManager;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagSelectionListener;
import com.selbero.azimov.interfaces.TagSelector;
import com.selbero.azimov.util.ActivityHelper;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.MaxHeightScrollView;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

public class AddTagsFragment extends BaseFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>, TagSelectionListener {

    /**
     * The view for the tags holder
     */
    private ViewGroup tagsHolder;

    /**
     * Input field
     */
    private EditText searchInput;

    /**
     * Holds the tag suggestion list
     */
    private ListView suggestionList;

    /**
     * The auto complete adapter
     */
    private CursorAdapter suggestionAdapter;

    /**
     * Provides tag selection
     */
    private TagSelector tagsProvider;

    /**
     * Holds true if save is in progress
     */
    private volatile boolean saving;

    /**
     * Creates a tag view for the tag
     * @param tag The tag
     * @return The view
     */
    private TagView createTagView(Tag tag) {
        // Tapping a tag view deselects that tag; the listener then rebuilds the holder.
        final TagView tagView = new TagView(tag, getNavigation(), tagsHolder);
        tagView.addDeleteIcon();

        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagsProvider.deselectTag(tag);
            }
        });

        return tagView;
    }

    /**
     * Starts the search using the loader
     * @param term The term to search
     */
    private void startSearch(String term) {
        Bundle data = new Bundle();
        data.putString("args_search", term);
        // Reusing one loader id restarts the same loader for each term, so only the latest search
        // result is delivered.
        getLoaderManager().restartLoader(123542, data, this);
    }

    /**
     * Adds the search listeners for input
     */
    private void addSearchListeners() {
        // Add text changed listener
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke restarts the search with the full current text.
                startSearch(s.toString());
            }
        });

        // Set the hint for searching
        searchInput.setHint(LocalizedStrings.getTagSearchPlaceholder());

        // Set the adapter
        suggestionAdapter = new TagAutoCompleteAdapter(getAppContext(), null);

        // Start the first search
        startSearch("");

        // Set the adapter
        suggestionList.setAdapter(suggestionAdapter);

        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns Tag objects for its rows, so this cast depends on that
                // adapter.
                Tag tag = (Tag)parent.getItemAtPosition(position);

                // Simply mark as selected, don't write to server yet.
                tag.setSelected(true);

                // Selection stays local until save; the provider notifies listeners, which redraws
                // the tag holder.
                tagsProvider.selectTag(tag);


            }
        });
    }

    /**
     * Addes all the tag views
     */
    private void populateTags() {
        Collection<Tag> tags = tagsProvider.getSelectedTags();

        for(Tag tag : tags) {
            // Create a view
            TagView tagView = createTagView(tag);

            tagsHolder.addView(tagView);
        }
    }

    /**
     * Finds the common views
     */
    private void bindViews() {
        // Tags holder
        View view = getView();

        // With no view the fields stay null, and later setup that uses them would fail.
        if (view != null) {
            tagsHolder = (ViewGroup) view.findViewById(R.id.layout_tags_holder);

            // Suggestion list
            suggestionList = (ListView) view.findViewById(R.id.list_auto_complete);

            // Find the search input
            searchInput = (EditText) view.findViewById(R.id.txt_search_tags);
        }
    }

    /**
     * Handles keeping scroll view filled & scrolling
     */
    private void setupScrolling() {
        View v = getView();

        if(v == null) {
            return;
        }

        final MaxHeightScrollView scrollView = (MaxHeightScrollView)v.findViewById(R.id.layout_scroll);
        // Keeps the tag area short; the listener below scrolls it to the newest tag whenever it
        // relayouts.
        scrollView.setMaxHeight(80);

        tagsHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The provider is created in onActivityCreated(), so on the first start it may not exist yet and no
        // listener is added.
        if(tagsProvider != null) {
            // Add the listener
            tagsProvider.addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(tagsProvider != null) {
            // Remove the listener
            tagsProvider.removeListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_tags, container, false);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Create a cursor
        return tagsProvider.createTagSearchCursor(bundle.getString("args_search", ""));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add the two buttons

        // Add cancel button
        ViewUtils.addMenuTextItem(menu, getString(R.string.cancel).toUpperCase(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityHelper.finishActivity(getActivity());
            }
        });

        // Add the save button
        ViewUtils.addMenuTextItem(menu, getString(R.string.save).toUpperCase(), new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((TextView)view).setText(getString(R.string.saving).toUpperCase());

                // The label changes before this check, so repeated taps while saving only reset
                // the text.
                if(saving) {
                    return;
                }

                // Save, then finish - set to be saving
                // Track event
                postEvent(new AnalyticsEvent(getNavigation().getPath(), "Tags Saved", null));

                // Set before the thread starts so a second tap cannot begin another save.
                saving = true;

                // Saving runs off the main thread, and the screen is closed on the main thread
                // after it returns.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Save the selected tags
                        tagsProvider.saveSelection();

                        Util.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Mark saved
                                ((TextView)view).setText(R.string.save);

                                // Close the screen
                                ActivityHelper.finishActivity(getActivity());
                            }
                        });

                    }
                }).start();
            }
        });
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> cursorLoader) {
        if(suggestionAdapter != null) {
            // The old cursor is released when the loader resets, so the list stops using it.
            suggestionAdapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> cursorLoader, Cursor cursor) {
        // swapCursor does not close the old cursor; the loader handles that.
        suggestionAdapter.swapCursor(cursor);
    }

    @Override
    public void onTagsChanged(java.util.Set<Tag> tags) {
        // Clear the tags
        tagsHolder.removeAllViews();

        populateTags();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initilaize the tag provider
        String navigationKey = getNavigation().getSerial();
        // Selection state is keyed by the navigation cache key, so each screen keeps its own
        // selection.
        tagsProvider = new TagSelectionManager(navigationKey);

        // Get references to the common views
        bindViews();

        // Setup the scroll view
        setupScrolling();

        // Populate tags
        populateTags();

        // Add the search listeners
        addSearchListeners();
    }

    @Override
    public void onStop() {
        // Suggestions are hidden before the superclass pause runs.
        suggestionList.setVisibility(View.GONE);

        super.onStop();
    }
}
