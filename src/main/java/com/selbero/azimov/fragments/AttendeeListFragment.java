/*
 * Shows the attendee area as one merged list that holds either a category list (loader 0) or the
 * attendees of one category (loader 1), chosen by categoryId. Each reload first checks AttendeeApi
 * for login, list permission and a local database, and shows the empty view when any of them is
 * missing. The empty view's title, message, image and button all change with that same state. An
 * optional header at the top opens a configured deep link and shows the current favorites count.
 * Bus events for login, sync completion and favorite changes refresh the list or the header.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.AttendeeListAdapter;
import com.selbero.azimov.adapter.CategoryListAdapter;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.AttendeeCategory;
import com.selbero.azimov.favorites.AttendeeFavorites;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FeatureFlags;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

public class AttendeeListFragment extends BaseCursorFragment {

    /**
     * -1 means no category is chosen. The value comes from saved state, from the navigation's
     * category or from tapping a category row, and it decides which loader runs and which empty
     * message is shown.
     */
    private long categoryId = -1;
    private AttendeeListAdapter attendeeAdapter;
    private CategoryListAdapter categoryAdapter;
    private TextView headerCountView;
    /**
     * Keeps repeated reloads from adding the header a second time. onDestroyView resets it,
     * because the header belongs to the list view being destroyed.
     */
    private boolean headerAdded;

    // handles finished login stage
    private void refreshIfTrue(Boolean loggedIn) {
        // The callback may pass null, so only an explicit true triggers a reload.
        if (loggedIn != null && loggedIn) {
            reload();
        }
    }

    private static void openDeepLink(final String deeplink, final View view) {
        ActionDispatcher.post(new Nav(Uri.parse(deeplink)));
    }

    /**
     * Rebuilds the views only when the fragment still has a view, but always reloads, so the login
     * and permission checks run again either way.
     */
    private void refreshContent() {
        final View view = getView();
        if (view != null) {
            initViews(view);
        }

        reload();
    }

    /**
     * Returns -1 when there is no navigation or the helper yields null for its category, for
     * example when the category value does not parse as a long.
     */
    private long getSavedCategoryId()  {
        Nav navigation = getNavigation();
        if (navigation != null) {
            Long categorySaved = HashUtils.parseLongOr(navigation.getCategory(), null);
            if (categorySaved != null) {
                return categorySaved;
            }
        }

        return -1L;
    }

    private void addDeepLinkHeader() {
        final String deepLink = AppConfig.getAttendeeDeepLink();
        // The header is added only once, and only when the configured deep link is not blank.
        if (headerAdded || !Util.isNotBlank(deepLink)) {
            return;
        }

        headerAdded = true;

        final View headerView = LayoutInflater.from(requireContext()).inflate(R.layout.header_attendee_deep_link, null);
        ((TextView) headerView.findViewById(R.id.txt_title)).setText(LocalizedStrings.getDeepLinkTitle());
        headerCountView = headerView.findViewById(R.id.txt_count);
        // Sets the count straight away, because onFavoriteChange only updates it on later changes.
        updateHeaderCount();

        getListView().addHeaderView(headerView);

        headerView.setOnClickListener(view -> openDeepLink(deepLink, view));
    }

    // handle favorite change
    @com.squareup.otto.Subscribe
    public void onFavoriteChange(FavoriteChange event) {
        updateHeaderCount();
    }

    // update the header count view
    private void updateHeaderCount() {
        if (headerCountView != null) {
            // Counts the favorites again on each call, so the header always reflects the stored
            // favorites at that moment.
            headerCountView.setText(String.valueOf(new AttendeeFavorites().countFavorites()));
        }
    }

    private void setupAttendeeAdapter() {
        ListView list = getListView();
        attendeeAdapter = new AttendeeListAdapter(getActivity(), view -> {
            openAttendeeProfile(view);
        });

        // make sure we do not apply fast scroll to a single category list
        String categoryName;
        // Fast scroll is turned off only when a category is selected and its name is non-null and
        // at most one character long. For example, a category named "A" disables it, while "All"
        // or no selection (-1) enables it.
        if (categoryId != -1 && (categoryName = new AttendeeCategory(categoryId).getName()) != null && categoryName.length() <= 1) {
            list.setFastScrollEnabled(false);
        } else {
            list.setFastScrollEnabled(true);
        }

        mergeAdapter.addAdapter(attendeeAdapter);
    }

    private void setupCategoryAdapter() {
        categoryAdapter = new CategoryListAdapter(getActivity(), this::selectCategory);
        mergeAdapter.addAdapter(categoryAdapter);
    }

    @Override
    public Drawable getEmptyImage() {
        final AttendeeApi api = AttendeeApi.getInstance();
        // The image is hidden only when the user is logged in and the list is enabled. Every other
        // state shows the login drawable.
        if (api.isLoggedIn() && api.isAttendeeListEnabled()) {
            return null;
        } else {
            return ContextCompat.getDrawable(requireContext(), R.drawable.attendee_list_login);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EmptyView emptyView = getEmptyView();
        // Refreshes only while the empty view is showing, for example when the user returns from
        // login or settings, so a populated list is not reloaded on every resume.
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            refreshContent();
        }
    }

    @Override
    protected View.OnClickListener getEmptyButtonListener() {
        final AttendeeApi api = AttendeeApi.getInstance();

        // The checks run in the same order as getEmptyButtonLabel, so the button's action always
        // matches its text: not logged in, then profile sync, then list disabled.
        if (!api.isLoggedIn()) {
            return this::startLogout;
        } else if (api.shouldRunProfileSync()) {
            return this::startLogin;
        } else if (!api.isAttendeeListEnabled()) {
            return AttendeeListFragment::openSettings;
        } else {
            return super.getEmptyButtonListener();
        }
    }

    private static void openSettings(final View view) {
        ActionDispatcher.post(new Nav("/settings"));
    }

    private void startLogin(View view) {
        final AttendeeApi api = AttendeeApi.getInstance();
        // refreshIfTrue reloads the list only when the prompt reports success.
        api.onLoginPrompt(getActivity(), this::refreshIfTrue);
    }

    private void startLogout(View view) {
        final AttendeeApi api = AttendeeApi.getInstance();
        api.startLoginFlow(getActivity(), null);
    }

    @Override
    protected String getEmptyButtonLabel() {
        // fix the text based on the permission states
        final AttendeeApi api = AttendeeApi.getInstance();

        String buttonLable;
        // Each branch pairs with the same branch in getEmptyButtonListener. Reordering one without
        // the other would give the button a label that does not match its action.
        if (!api.isLoggedIn()) {
            buttonLable = getString(R.string.login);
        } else if (api.shouldRunProfileSync()) {
            buttonLable = getString(R.string.btn_link_badge);
        } else if (!api.isAttendeeListEnabled()) {
            buttonLable = getString(R.string.attendee_my_profile_settings);
        } else {
            buttonLable = super.getEmptyButtonLabel();
        }

        return buttonLable;
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String searchFilter = null;

        Nav navigation = getNavigation();
        if (navigation != null) {
            // A negative top filter means no filter. Otherwise the id is passed as a string, for
            // example 7 becomes "7".
            int filterId = navigation.getTopFilter();
            if (filterId > -1) {
                searchFilter = Integer.toString(filterId);
            }
        }

        // Ids match the targets in loadAttendees. Any other id gets no loader.
        switch (id) {
            case 0:
                return AttendeeCategory.queryCategories(getActivity(), searchFilter);
            case 1:
                return EventAttendee.queryAttendees(getActivity(), categoryId, searchFilter);
        }

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Restored before the super call, so anything super.onViewCreated triggers already sees
        // the saved category.
        if (savedInstanceState != null) {
            // read saved state if present
            categoryId = savedInstanceState.getLong("SAVE_CATEGORY_SERIAL", -1);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 0:
                // If an adapter has not been created yet, or the id is unknown, the method returns
                // without notifying the merge adapter.
                if (categoryAdapter != null) categoryAdapter.changeCursor(null);
                else return;
                break;
            case 1:
                if (attendeeAdapter != null) attendeeAdapter.changeCursor(null);
                else return;
                break;
            default:
                return;
        }

        mergeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                // Loading one section empties the other adapter, so the merged list only ever
                // shows categories or attendees. Both adapters must already exist, which holds
                // because reload creates them before it starts a loader.
                categoryAdapter.changeCursor(data);
                attendeeAdapter.swapCursor(null);
                mergeAdapter.notifyDataSetChanged();
                break;
            case 1:
                attendeeAdapter.changeCursor(data);
                categoryAdapter.swapCursor(null);
                mergeAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

        setListShown(true);
        super.onLoadFinished(loader, data);
    }

    protected void loadAttendees() {
        int target;
        // With no category chosen and several categories, loader 0 shows the category list. With a
        // category chosen, or a single category, loader 1 shows attendees. restartLoader replaces
        // any earlier query for that id.
        if (categoryId == -1 && AttendeeCategory.hasMultipleCategories(getAppContext())) {
            target = 0;
            androidx.loader.app.LoaderManager.getInstance(this).restartLoader(target, null, this);
        } else {
            target = 1;
            androidx.loader.app.LoaderManager.getInstance(this).restartLoader(target, null, this);
        }
    }

    @Override
    protected void reload() {
        super.reload();

        // show the rediretor
        final AttendeeApi api = AttendeeApi.getInstance();
        // Stops before any adapter or loader is set up when the user is logged out, the list is
        // disabled or no database exists.
        if (!api.isLoggedIn()
                || !api.isAttendeeListEnabled()
                || !api.isDbPresent()) {

            showEmptyView();

            return;
        }

        // check if we have a temporary category set in the navigation parameters
        final long saved = getSavedCategoryId();
        // A category in the navigation overrides the current one only when present. Otherwise the
        // restored or tapped category stays.
        if (saved != -1) {
            categoryId = saved;
        }

        // The adapters must exist before loadAttendees, because onLoadFinished uses both. The
        // header goes last, so it is inserted into the list that was just set up.
        setupAttendeeAdapter();
        setupCategoryAdapter();
        loadAttendees();
        addDeepLinkHeader();
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same key that onViewCreated reads.
        outState.putLong("SAVE_CATEGORY_SERIAL", categoryId);
    }

    @Override
    public boolean hasActiveListeners() {
        // When a category is open but the navigation names none, the list goes back to the
        // category level instead of the default handling. For example, with categoryId 12 and no
        // navigation category, it resets to -1, reloads and returns true.
        if (categoryId > -1) {
            final long saved = getSavedCategoryId();
            if (saved == -1) {
                categoryId = -1;
                loadAttendees();
                return true;
            }
        }

        return super.hasActiveListeners();
    }

    @Override
    public String getEmptyTitle() {
        final AttendeeApi api = AttendeeApi.getInstance();
        // Every blocked state and the normal state share the no-results title. Only a missing
        // database gives no title.
        if (!api.isLoggedIn()
                || api.shouldRunProfileSync()
                || !FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.attendee_list)
                || !api.isAttendeeListEnabled()) {
            return LocalizedStrings.getEmptyNoResultsTitle();
        }

        if (!api.isDbPresent()) {
            return null;
        }

        return LocalizedStrings.getEmptyNoResultsTitle();
    }

    @Override
    public String getEmptyMessage() {
        final AttendeeApi api = AttendeeApi.getInstance();
        // The branches are checked in order, so the first unmet requirement picks the message. The
        // feature flag is checked here even though the button logic does not check it.
        if (!api.isLoggedIn()) {
            return LocalizedStrings.getAttendeeLoginButtonTitle();
        } else if (api.shouldRunProfileSync()) {
            return LocalizedStrings.getAttendeeListNoBadge();
        } else if (!FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.attendee_list)) {
            return LocalizedStrings.getNoPermissionAttendeeList();
        } else if (!api.isAttendeeListEnabled()) {
            return LocalizedStrings.getAttendeesPermissionSubtitle();
        } else if (!api.isDbPresent()) {
            return null;
        }

        // Chooses between the general and the per-category "no attendees" text depending on
        // whether a category is selected.
        return getString(categoryId == -1 ? R.string.no_attendees : R.string.no_attendees_for_category);
    }

    @Override
    protected boolean isEmptyButtonVisible() {
        final AttendeeApi api = AttendeeApi.getInstance();
        // Visible exactly in the three states for which getEmptyButtonListener supplies its own
        // action.
        return !api.isLoggedIn() || api.shouldRunProfileSync() || !api.isAttendeeListEnabled();
    }

    private static void openAttendeeProfile(final View view) {
        // The row tag must be a Long, or the cast throws. Only positive ids open a profile.
        final long tag = (Long) view.getTag();
        if (tag > 0) {
            ActionDispatcher.post(new EventAttendee(tag));
        }
    }

    private void selectCategory(final View view) {
        final long tag = (Long) view.getTag();
        // A positive id selects that category, and the reload then runs loader 1 because
        // categoryId is no longer -1.
        if (tag > 0) {
            categoryId = tag;
            reload();
        }
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(final AttendeeApi.LoginStateEvent event) {
        refreshContent();
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeDbReady(final AttendeeApi.SyncCompletedEvent event) {
        refreshContent();
    }

    // clean up stage
    @Override
    public void onDestroyView() {
        // Clearing these lets the next view add its own header, and stops count updates from
        // touching a view that is gone.
        headerAdded = false;
        headerCountView = null;
        super.onDestroyView();
    }
}
