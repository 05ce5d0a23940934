package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Generic base class for list fragments
 */
public abstract class BaseListFragment extends CursorListFragment {

    /**
     * the title strings that have been passed as arguments. Default to favorites tab title
     */
    private String emptyTitle;
    /**
     * The title defaults to the favorites empty title, and the subtitle to the favorites empty
     * subtitle, when no arguments are passed.
     */
    private String emptySubtitle;

    /**
     * Create the loader for the fragment
     */
    protected abstract QueryCursorLoader createLoader();

    /**
     * the loader id of this fragment
     */
    private int getLoaderId() {
        // The loader id is the class hash, so each subclass uses its own id for the same loader
        // manager. createLoader is only called when the requested id matches it.
        return this.getClass().hashCode();
    }

    @Override
    public Drawable getIconDrawable() {
        return ThemeLookup.DrawableBuilder.create(getAppContext())
                .withResId(R.drawable.btn_favorite_0)
                .getDrawable();
    }

    @Override
    public void onResume() {
        super.onResume();

        // register for events
        EventHub.BusProvider.register(this);

        // This check runs after registering, so a user who is still logged out sees the login
        // empty view again when the fragment comes back.
        showEmptyStateIfNeeded();
    }

    @Override
    public void onPause() {
        // de-register from events
        EventHub.BusProvider.unregister(this);

        // The fragment unregisters before calling super, so no bus event reaches it during the
        // parent's teardown.
        super.onPause();
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        if (id == getLoaderId()) {
            return createLoader();
        }

        // Any other id gets null, so only this fragment's own loader id can be started through
        // this callback.
        return null;
    }

    @Override
    public void setListShown(boolean shown) {
        // While the login empty state is showing, the list stays hidden and super is not called,
        // so a request to show the list cannot uncover content behind the login prompt.
        boolean wasActive = showEmptyStateIfNeeded();

        if (!wasActive) {
            super.setListShown(shown);
        }
    }

    /**
     * Refresh the data and update adapter
     */
    protected void refresh() {
        loadData();
    }

    protected void loadData() {
        // The id and the callback are the same on every call. forceLoad() forces a load, so refresh
        // reloads even when the loader already holds data.
        getLoaderManager().restartLoader(getLoaderId(), null, this).forceLoad();
    }

    /**
     * check if should require login to show the view
     */
    public boolean requiresLogin() {
        // check if we pass in some options from arguments
        Bundle args = getArguments();
        // Login is required only when the "force_login" argument is true. A missing bundle or a
        // missing key means no login is needed.
        return args != null && args.getBoolean("force_login");
    }

    public String getLoginTitle() {
        return LocalizedStrings.getFavoritesLoginTitle();
    }

    public String getLoginSubtitle() {
        return LocalizedStrings.getFavoritesLoginSubtitle();
    }

    public Drawable getLoginIcon() {
        return getIconDrawable();
    }

    public String getLoginButtonText() {
        return getString(R.string.login);
    }

    public AttendeeApi.LoginCallback getLoginListener() {
        return new AttendeeApi.LoginCallback() {
            @Override
            public void onCancelled() {
                // Login callbacks may arrive off the main thread, so every view change is posted
                // to the main thread.
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseListFragment.this.setListShown(false);
                    }
                });
            }

            @Override
            public void onSuccess(boolean wasAutoLogin) {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // login was successful, show the list and load data
                        BaseListFragment.this.setListShown(true);
                        // The list is shown before the data loads, so the new cursor fills a
                        // visible list.
                        BaseListFragment.this.loadData();
                    }
                });
            }

            @Override
            public void onFailure() {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseListFragment.this.setListShown(false);
                    }
                });
            }
        };
    }

    protected void onPrepareList() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check if we pass in some strings from arguments
        Bundle args = getArguments();
        if (args != null) {
            // Each argument falls back to the favorites strings on its own when its key is
            // missing.
            emptyTitle = args.getString("empty_view_title", LocalizedStrings.getFavoritesEmptyTitle());
            emptySubtitle = args.getString("empty_view_subtitle", LocalizedStrings.getFavoritesEmptySubtitle());
        } else {
            emptyTitle = LocalizedStrings.getFavoritesEmptyTitle();
            emptySubtitle = LocalizedStrings.getFavoritesEmptySubtitle();
        }
    }

    /**
     * Get the empty title to be displayed
     */
    @Override
    public String getEmptyTitle() {
        return emptyTitle;
    }

    /**
     * Get the empty subtitle
     */
    @Override
    public String getEmptySubtitle() {
        return emptySubtitle;
    }

    private boolean showEmptyStateIfNeeded() {
        // The empty state applies only when the user is logged out and login is forced. The caller
        // uses the return value to decide whether to skip its normal visibility handling.
        if (!AttendeeApi.getInstance().isLoggedIn() && requiresLogin()) {
            EmptyView emptyView = getEmptyView();
            View listView = getListView();

            // If either view is not created yet, this returns false and the caller shows content
            // as usual.
            if (emptyView != null && listView != null) {

                listView.setVisibility(View.GONE);

                // prepare for login
                emptyView.setState(2);
                emptyView.setVisibility(View.VISIBLE);
                return true;
            }
        }

        return false;
    }

    @Override
    protected void setupEmptyView(View view) {
        super.setupEmptyView(view);

        EmptyView emptyView = getEmptyView();
        // The login title, subtitle, icon and button are set up only when login is forced, over
        // what super.setupEmptyView configured.
        if (emptyView != null && requiresLogin()) {
            EmptyView
                    .Builder
                    .of(emptyView)
                    .setTitle(getLoginTitle())
                    .setSubtitle(getLoginSubtitle())
                    .setIcon(getLoginIcon())
                    .setLoginAction(getActivity(), getLoginButtonText(), getLoginListener())
                    .build();
        }
    }

    @Override
    protected void setContentVisible(boolean visible) {
        // This has the same guard as setListShown(boolean): the login state takes priority over content
        // visibility.
        boolean wasActive = showEmptyStateIfNeeded();

        if (!wasActive) {
            super.setContentVisible(visible);
        }
    }
}
