package com.selbero.azimov.fragments;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.adapter.ActionLinksAdapter;
import com.selbero.azimov.data.ActionLink;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.NavigationBundle;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;

public class ActionLinksFragment extends BaseCursorFragment {

    // Listener for click item
    public interface ViewSelectionListener {
        void onSelected(View view);
    }

    private boolean orientationForced;

    /**
     * Holds a list of the adapters
     */
    protected ArrayList<ActionLinksAdapter> adapters = new ArrayList<ActionLinksAdapter>();

    /**
     * Layout file for items
     */
    protected int itemLayout;

    /**
     * Holds true if needs refresh is needed
     */
    private boolean needsRefresh;

    /**
     * Holds true if hidden items should be included
     */
    private boolean includeHidden;

    /**
     * True if all items should be included
     */
    private boolean showAllItems;

    /**
     * Called at the start of onFragmentReady; it currently holds no state to clear.
     */
    private void resetState() {
        // Do nothing for now
    }

    /**
     * Tests to determine if rotation should be locked
     * @return True if locked
     */
    private Boolean isRotationLocked() {
        return AppConfig.isLockActionLinkPortrait();
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // Get the section ref and parent ref
        String sectionRef = bundle.getString("sectionRef");
        String parentRef = bundle.getString("parentRef");

        // Returned required loader
        return ActionLink.createLoader(getAppContext(), sectionRef, parentRef, bundle.getString("navigationPageRef"), includeHidden, showAllItems);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        includeHidden = Util.shouldShowHidden(getActivity(), getScreenMode());
        showAllItems = Util.shouldShowDisabled(getActivity(), getScreenMode());

    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> cursorLoader) {
        // The loader id equals the adapter's index in adapters, as set in addSection.
        ActionLinksAdapter adapter = adapters.get(cursorLoader.getId());

        if(adapter != null) {
            adapter.changeCursor(null);
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> cursorLoader, Cursor cursor) {
        ActionLinksAdapter adapter = adapters.get(cursorLoader.getId());

        // The adapter takes ownership of the cursor and closes the one it replaces.
        adapter.changeCursor(cursor);

        super.onLoadFinished(cursorLoader, cursor);
    }

    /**
     * Adds an adapter
     * @param sectionRef The sectionRef
     */
    protected void addSection(com.commonsware.cwac.merge.MergeAdapter sectionsAdapter, String parentRef, String navigationPageRef, boolean hidePictures, String sectionRef) {
        // Selecting an item switches the list to single choice and checks the tapped row.
        ActionLinksAdapter adapter = ActionLinksAdapter.create(this, null, null, itemLayout, hidePictures, new ActionLinksFragment.ViewSelectionListener() {
            @Override
            public void onSelected(View view) {
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                getListView().setItemChecked(getListView().getPositionForView(view), true);
            }
        });

        sectionsAdapter.addAdapter(adapter);
        
        // The current size becomes both the adapter index and the loader id, e.g. the third
        // section gets id 2.
        int count = adapters.size();
        
        adapters.add(count, adapter);

        Bundle bundle = new Bundle();
        bundle.putString("sectionRef", sectionRef);
        bundle.putString("parentRef", parentRef);
        bundle.putString("navigationPageRef", navigationPageRef);

        // Add the loader
        getLoaderManager().restartLoader(count, bundle, this);
    }

    @Override
    public void setScreenMode(ScreenMode screenType) {
        // Both flags are recomputed from the passed screen mode; the list is then rebuilt only if
        // the view exists.
        includeHidden = Util.shouldShowHidden(getActivity(), screenType);
        showAllItems = Util.shouldShowDisabled(getActivity(), screenType);

        if (getView() != null) {
            onFragmentReady();
        }
    }

    @Override
    protected void onFragmentReady() {
        super.onFragmentReady();

        resetState();

        Bundle bundle = getArguments();
        // Get the navigation from the bundle
        Nav nav = NavigationBundle.getNavigation(bundle);

        if (nav == null) {
            return;
        }

        // Get the parentRef, navigationPageRef and imageless cells arguments
        String parentRef = nav.getParentRef();
        // Concatenating with an empty string turns a null page ref into the text "null" rather
        // than failing.
        String pageRef = ""+nav.getNavigationPageRef();
        boolean imagelessCells = nav.isHideCellImage();

        // Query the sections
        Cursor sections = ActionLink.querySections(getAppContext(), parentRef, pageRef, includeHidden, showAllItems);

        // With no sections, one adapter is added under section ref "0" so items still load.
        if(sections.getCount() > 0) {

            while(sections.moveToNext()) {
                String sectionRef = sections.getString(0);
                String sectionTitle = sections.getString(1);

                // Make sure sectionRef != 0
                if(!sectionRef.equals("0") && !TextUtils.isEmpty(sectionTitle)) {

                    // Build the key
                    String textKey = "action_links_";
                    String endKey = "";

                    if (!pageRef.equals("0")) {
                        // A page ref of "0" leaves the key suffix empty, so the shared theme key
                        // is used.
                        endKey += "_" + pageRef;
                    }

                    ViewUtils.HeaderBuilder headerBuilder = ViewUtils.HeaderBuilder.create(getAppContext(), sectionTitle)
                            .setStartText(textKey)
                            .setEndText(endKey);

                    // Add section header
                    mergeAdapter.addView(headerBuilder.build());
                }

                // Add the section adapter
                addSection(mergeAdapter, parentRef, pageRef, imagelessCells, sectionRef);
            }
        }
        else {
            // Add the section adapter
            addSection(mergeAdapter, parentRef, pageRef, imagelessCells, "0");
        }
        // Section rows are read once above, so the cursor can be closed before the adapters load.
        sections.close();

        // Set the adapter
        getListView().setAdapter(mergeAdapter);

        // Remove the divider
        getListView().setDivider(null);

        // Set the background
        // Build the key
        String baseKey = "action_links_background";
        StringBuilder key = new StringBuilder(baseKey);

        // With page ref "12" the key becomes "action_links_background_12"; with "0" it stays the
        // base key.
        if(!pageRef.equals("0")) {
            key.append("_");
            key.append(pageRef);
        }

        // Set the background
        Drawable bg = ThemeLookup.DrawableBuilder.create(getAppContext()).withKey(key.toString()).getDrawable();

        // Check background set
        boolean backgroundSet = (bg != null);

        // Apply the themed background
        if(backgroundSet) {
            ResourceHelper.setBackground(getListView(), bg);
        }

        // Setup list style
        ViewUtils.styleListView(getActivity() , getListView(), !backgroundSet);

        // Loading complete
        setListShown(true);
    }

    @Override
    protected void requestRefresh(boolean refresh) {
        // Once a refresh is requested it stays requested; a later false does not clear it.
        needsRefresh |= refresh;
        super.requestRefresh(needsRefresh);
    }

    @Override
    public void onStart() {
        super.onStart();

        // orientationForced records that this fragment changed the orientation to portrait.
        if(isRotationLocked() && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            orientationForced = true;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(isRotationLocked() && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Portrait is released to the sensor only when it was forced here.
            if(orientationForced) {
                orientationForced = false;
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    @Override
    protected void setupListStyle() {
        // Do nothing here
        // Overriden so we don't have list default styling (we have our own)
    }
}
