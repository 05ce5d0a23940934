/*
 * Builds the profile screen: a grid of tiles from ProductBase's image loader, a bottom bar that
 * holds a logout item while the user is logged in, and an options menu with an optional settings
 * entry. The cached loggedIn flag is set in onActivityCreated, checked again in onStart and
 * updated by the login and logout bus events. Each change calls updateLoginUi and refreshTiles.
 * Other bus events only reload the tiles or redraw their badges. refreshTiles needs the recycler
 * created in onViewCreated.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.adapter.GridAdapter;
import com.selbero.azimov.data.BottomBarItem;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.menu.DialogController;
import com.selbero.azimov.filter.Marker;
import com.selbero.azimov.model.GridItem;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeApi.AttendeeUpdatedEvent;
import com.selbero.azimov.services.AttendeeApi.LoginCallback;
import com.selbero.azimov.services.AttendeeApi.LoginStateEvent;
import com.selbero.azimov.services.AttendeeApi.LogoutEvent;
import com.selbero.azimov.services.AttendeeApi.ProfileChangedEvent;
import com.selbero.azimov.services.AttendeeApi.SyncCompletedEvent;
import com.selbero.azimov.services.AttendeeMessagingApi.DirectMessagesReceivedEvent;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.BottomBarUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.viewholder.GridSpacingItemDecoration;

import java.util.List;

public class MyProfileFragment extends BaseFragment {

    private BottomBarView bottomBar;
    private GridAdapter tilesAdapter;
    private RecyclerView tilesRecycler;

    /**
     * updateLoginUi opens the login popup only while this is true and the user is logged out.
     * onAttendeeLogout sets it back to false.
     */
    private boolean loginPopupPending = false;

    // last known login state
    private boolean loggedIn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.myprofile, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so the profile menu replaces them
        // instead of being added on top.
        menu.clear();
        inflater.inflate(R.menu.menu_my_profile, menu);

        // is hidden?
        if (!AppConfig.isMyProfileShowSettingsInTopBar()) {
            // The settings item is always inflated, then removed when the config hides it.
            menu.removeItem(R.id.menu_item_settings);
        }
    }

    /**
     * Updates the bottom bar and shows the login popup if needed.
     */
    private void updateLoginUi() {

        if (bottomBar != null) {
            // The bar views are removed on every call, so repeated calls do not stack several
            // logout items.
            bottomBar.removeAllBarViews();
        }

        // user logged in?
        if (AttendeeApi.getInstance().isLoggedIn()) {

            // enabled logout option
            if (AppConfig.isShowMyProfileLogoutButton()) {

                // construct logout item
                String text = getString(R.string.logout);
                new BottomBarItem.Builder(text, null)
                        .setClickAction(new Runnable() {
                            @Override
                            public void run() {
                                // do logout
                                DialogController.showLogoutDialog(false);
                            }
                        })
                        .setBottomBar(bottomBar)
                        .build();
            }

            // show
            if (bottomBar != null) {
                // The bar is made visible only in the logged-in branch. This method never hides
                // it.
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

        // show popup for user?
        UserPrefs prefs = UserPrefs.getDefault();
        // The popup decision uses the cached loggedIn field, not the live login check above. The
        // two can differ until a bus event or onStart updates the field.
        if (!loggedIn) {

            // already shown?
            if (prefs.getBoolean("PREF_LOGIN_POPUP_SHOWED", false) || !loginPopupPending) {
                return;
            }

            // mark as showed
            prefs.putBoolean("PREF_LOGIN_POPUP_SHOWED", true);

            // show
            showLoginPopup();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // fetch bottom bar
        bottomBar = BottomBarUtils.findBottomBar(view, R.id.bbv_bottom_bar);
        if (bottomBar != null) {
            bottomBar.applyColors();
            bottomBar.removeAllBarViews();
        }

        // create tiles layout manager
        int span = ThemeLookup.getIntWithDefault("my_profile_tile_column_span", 2);
        int padding = ThemeLookup.getIntWithDefault("my_profile_tile_padding", 4);

        // get adapter
        tilesAdapter = new GridAdapter(getActivity(), span);
        GridLayoutManager layoutManager = new GridLayoutManager(Controller.getContext(), span);
        // The adapter's span lookup decides how many of the span columns each tile covers.
        layoutManager.setSpanSizeLookup(tilesAdapter.getSpanSizeLookup());

        // apply adapter
        tilesRecycler = (RecyclerView) view.findViewById(R.id.tiles_layout);
        tilesRecycler.setLayoutManager(layoutManager);
        // The padding is converted to pixels, and the decoration gets the same span as the layout
        // manager, so the spacing lines up with the columns.
        tilesRecycler.addItemDecoration(new GridSpacingItemDecoration(span, Util.toDimensionPx(padding), true));
        tilesRecycler.setAdapter(tilesAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        boolean handled = true;

        int id = menuItem.getItemId();
        if (R.id.menu_item_settings == id) {
            // handle settings
            ActionDispatcher.post(Nav.forPath("/settings"));
        } else {
            // Items other than settings go to the base class, whose answer is returned as the
            // handled result.
            handled = super.onOptionsItemSelected(menuItem);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @Subscribe handlers in this class get bus events only once this call has registered
        // the fragment.
        enableBus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get cache for login
        this.loggedIn = AttendeeApi.getInstance().isLoggedIn();

        // config ui
        updateLoginUi();
    }

    @Override
    public void onStart() {
        super.onStart();

        boolean loggedIn = AttendeeApi.getInstance().isLoggedIn();
        // updateLoginUi runs only when the login state changed while the fragment was stopped. The
        // tiles are reloaded on every start.
        if (loggedIn != this.loggedIn) {
            this.loggedIn = loggedIn;
            updateLoginUi();
        }

        refreshTiles();
    }

    private void refreshTiles() {

        // reload after the list is laid out
        this.tilesRecycler.post(new Runnable() {
            @Override
            public void run() {
                List<GridItem> items = ProductBase.getInstance().createImageLoader().getTiles();
                tilesAdapter.setItems(items);
            }
        });

    }

    @com.squareup.otto.Subscribe
    public void onAttendeeBadgeActivated(AttendeeUpdatedEvent stateEvent) {
        // load change
        refreshTiles();
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(LoginStateEvent loginStateEvent) {
        // load change
        this.loggedIn = AttendeeApi.getInstance().isLoggedIn();
        updateLoginUi();
        refreshTiles();
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeLogout(LogoutEvent logoutEvent) {
        // A logout clears the pending popup before updateLoginUi runs, so being logged out alone
        // does not open the login wizard.
        this.loginPopupPending = false;
        // load change
        this.loggedIn = AttendeeApi.getInstance().isLoggedIn();
        updateLoginUi();
        refreshTiles();
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeProfileUpdated(ProfileChangedEvent profileChangedEvent) {
        // load change
        updateLoginUi();
        refreshTiles();
    }

    @com.squareup.otto.Subscribe
    public void onBadgeUpdate(Marker marker) {
        refreshBadge();
    }

    private void refreshBadge() {
        // redraw tiles so badges update
        if (tilesAdapter != null) {
            // A badge change does not change the tile list, so redrawing the current items is
            // enough. The null check covers events that arrive before onViewCreated.
            tilesAdapter.notifyDataSetChanged();
        }
    }

    @com.squareup.otto.Subscribe
    public void onNewDirectMessageReceived(DirectMessagesReceivedEvent event) {
        // Only incoming messages change the badge. Other message events are ignored.
        if (event.hasIncoming) {
            // directly update the badge
            refreshBadge();
        }
    }

    @com.squareup.otto.Subscribe
    public void onOnAttendeeDbReady(SyncCompletedEvent readyEvent) {
        refreshTiles();
    }

    // region -- helper methods

    /**
     * Displays the login wizard.
     */
    private void showLoginPopup() {

        // show wizard
        AttendeeApi.getInstance().startLoginFlow(getActivity(), new LoginCallback() {
            @Override
            public void onCancelled() {
                previousIntent();
            }

            @Override
            public void onSuccess(boolean wasSkipped) {
                // Success is checked against the live login state, and either branch refreshes the
                // bar and tiles. The cached loggedIn field is not changed here; the login bus
                // event updates it.
                if (AttendeeApi.getInstance().isLoggedIn()) {
                    updateLoginUi();
                    refreshTiles();
                } else {
                    previousIntent();
                }
            }

            @Override
            public void onFailure() {
                previousIntent();
            }

            // Cancel, failure and a success that leaves the user logged out all end here, and only
            // redraw the current state.
            private void previousIntent() {
                updateLoginUi();
                refreshTiles();
            }
        });
    }

    // endregion
}
