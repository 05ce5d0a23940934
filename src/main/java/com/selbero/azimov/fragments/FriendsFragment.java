package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.module.Friend;
import com.pritelor.core.mvp.ActivityBinder;
import com.pritelor.core.util.ResourceUtil;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.AttendeeRowAdapter;
import com.selbero.azimov.adapter.EmptyMessageAdapter;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.BottomBarItem;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.callbacks.SyncResultCallback;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.BottomBarUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.BottomBarView;

/**
 * A fragment to show the user's friends
 */
public class FriendsFragment extends BaseCursorListFragment {

    // ID of the friend taken from the navigation item, or -1
    private long friendId;

    // The row adapter for the friendlist
    protected AttendeeRowAdapter friendsAdapter;

    // The callback for notifying of empty status
    private EmptyMessageAdapter listCallback;

    // Tag used to identify the bottom bar else where
    private Object bottomBarTag;

    // The view containing our list
    private View listView;

    // Empty list and progress indicator
    private View emptyProgressView;

    /**
     * Notify the empty-state adapter whether the cursor has rows
     */
    private void updateEmptyState(Cursor c) {
        // A null cursor counts as empty; the callback is only present once setupContent has run,
        // so both branches check it.
        if (c == null || c.getCount() <= 0) {
            if (listCallback != null) {
                listCallback.showEmptyState();
            }
        } else {
            if (listCallback != null) {
                listCallback.hideEmptyState();
            }
        }
    }

    /**
     * Show the progress bar indicator and empty label
     */
    private void showProgress() {
        // Requires onViewCreated to have looked up both views first; calling this earlier throws
        // on null.
        listView.setVisibility(View.GONE);
        emptyProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Show the list and remove the progress bar indicator
     */
    private void showList() {
        listView.setVisibility(View.VISIBLE);
        emptyProgressView.setVisibility(View.GONE);
    }

    /**
     * Show the prompt and hide the content
     */
    private void showActivatePrompt() {
        // The view is gone when the fragment is detached, so the prompt is only shown while a view
        // exists.
        View v = getView();
        if (v == null) {
            return;
        }

        // Content and the activate container are mutually exclusive; setupContent reverses both
        // visibilities.
        v.findViewById(R.id.content_layout).setVisibility(View.GONE);
        v.findViewById(R.id.activate).setVisibility(View.VISIBLE);

        // Add the activate fragment
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activate, new ShareMyScheduleFragment()).commit();
    }

    /**
     * Show the normal content
     */
    private void setupContent() {
        // Returns early without a view, so no adapter, loader or refresh is started for a detached
        // fragment.
        View v = getView();
        if (v == null) {
            return;
        }

        // Remove activate
        ViewGroup vg =
            (ViewGroup) v.findViewById(R.id.activate);
        // Clearing the container drops any ShareMyScheduleFragment views added by
        // showActivatePrompt before the content is shown.
        vg.setVisibility(View.GONE);
        vg.removeAllViews();

        // View content
        v.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);

        // The order of additions to this adapter is the on-screen order: toggle header, then
        // friends rows, then the empty-state row.
        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();
        postEvent(adapter);
        
        // Invite friends button
        if (AppConfig.isShareMyScheduleEnableInvite()) {
            addInviteBar();
        }

        // Show the adapter
        initAdapter();
        adapter.addAdapter(friendsAdapter);

        // Is empty
        listCallback = new EmptyMessageAdapter(getCurrentUserId());
        // Starts hidden so the empty message does not flash before the first load finishes.
        listCallback.hideEmptyState();
        adapter.addAdapter(listCallback);

        // The composed adapter is installed only after all sections have been added to it.
        setListAdapter(adapter);

        // Progress stays visible until onLoadFinished calls showList.
        showProgress();

        // Load the list
        initLoader();

        // Refresh the friends and reload the list when done
        ProductBase.getInstance().createTrackingHandler().deregister(
            new SyncResultCallback() {

                @Override
                public void onResult(final Boolean result, String msg) {
                    // A null or false result keeps the list loaded from local data; only success
                    // reloads it.
                    if (result != null && result) {
                        Util.runOnMainThread(new Runnable() {

                            @Override
                            public void run() {
                                // Reload if still attached
                                if (getActivity() != null && isResumed()) {
                                    initLoader();
                                }
                            }

                        });
                    }
                }
            });

    }

    /**
     * (Re)start the friends loader
     */
    private void initLoader() {
        // Always loader ID 0; restarting discards the previous cursor and reruns the query.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Identify bottom bar items
        bottomBarTag = new Object();

        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any positive friend ID selects that friend's favourites; -1 or zero falls back to the
        // shared friends list.
        if (friendId > 0) {
            return FriendsDatabase.getInstance().getFavoriteFriendsLoader(
                getActivity(), friendId);
        }

        return FriendsDatabase.getInstance().getSharedFriendsLoader(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(android.R.id.list);
        emptyProgressView = view.findViewById(R.id.empty_progress);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // Detach the cursor before the loader closes it so the adapter never reads a closed
        // cursor.
        if (friendsAdapter != null) {
            friendsAdapter.changeCursor(null);
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor c) {
        // Assumes setupContent created the adapter before the loader could deliver.
        friendsAdapter.changeCursor(c);
        updateEmptyState(c);
        showList();
    }

    /**
     * Post a custom view for the top of the list. This allows subclass to add a
     * toggle, for example
     * 
     * @param adapter The adapter the view is added to
     */
    protected void postEvent(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // Only add the toggle when it is available
        final Activity activity = getActivity();
        // Without the toggle nothing is added, so the list starts directly with friend rows.
        if (!ProductBase.getInstance().createTrackingHandler().isActive()) {
            return;
        }

        if (activity != null) {
            View toggleSpace =
                activity.getLayoutInflater().inflate(
                    ResourceUtil.getIntSetting("layout", "share_my_sched_toggle"),
                    null);

            // Handle clicks on the toggle button
            Button biBtn =
                (Button) toggleSpace.findViewById(R.id.share_my_sched_toggle_btn);
            biBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stops before showing the dialog so no spinner is left open when offline.
                    if (!ApiAuth.requireInternet()) {
                        return;
                    }

                    // Show progress
                    final ProgressDialog pd = new ProgressDialog(activity);
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.setMessage(Controller.getContext().getString(R.string.loading));
                    // Not cancelable, so the dialog only closes through the toggle callback below.
                    pd.setCancelable(false);
                    pd.show();

                    // Attempt to toggle sharing
                    toggleSharing(ProductBase.getInstance().createTrackingHandler(),
                        new SyncResultCallback() {

                            @Override
                            public void onResult(final Boolean result, String msg) {
                                // Dismissed on every result, success or failure, so the spinner
                                // never stays up.
                                pd.dismiss();

                                if (result != null && result) {
                                    // Notify listeners on the main thread
                                    Util.runOnMainThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Post the status change
                                            BusProvider.getBus().post(
                                                new ActivityBinder.Flag(false));
                                        }

                                    });

                                } else {
                                    // Unsuccessful
                                    com.selbero.azimov.util.feedback.MessageFactory
                                            .createToast().setTextRes(
                                            R.string.generic_error_msg).show();
                                }
                            }

                        });
                }
            });

            // Add the toggle view
            adapter.addView(toggleSpace);

            // Add a divider
            adapter.addView(ViewUtils.createDivider(activity));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read the friend ID from the navigation item
        Nav nav = getNavigation();
        // Reset first so a missing or empty parameter always yields -1.
        friendId = -1;
        if (nav != null) {
            String friendIdS = nav.getSerial();
            if (!TextUtils.isEmpty(friendIdS)) {
                // A non-numeric parameter throws NumberFormatException here; values beyond long
                // range also fail.
                friendId = Long.parseLong(friendIdS);
            }
        }
    }

    /**
     * Add the friend adding button to the bar
     */
    protected void addInviteBar() {
        BottomBarView bar =
            BottomBarUtils.findBottomBar(getView(), R.id.bbv_bottom_bar);
        if (bar == null) {
            return;
        }

        // Recolor bar always
        bar.applyColors();

        // Remove any previous invite item
        bar.removeViewByTag(bottomBarTag);
        String inviteCella =
            getString(R.string.bottom_invite_friends);

        new BottomBarItem.Builder(inviteCella, null).setClickAction(
            new Runnable() { // Run to send the friend
                @Override
                public void run() {
                    androidx.fragment.app.FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // Show invitation dialog
                        ProductBase.getInstance().createTrackingHandler().bind(activity);
                    }
                }
            }).setTag(bottomBarTag).setBottomBar(bar).build();
    }

    @Override
    protected void isAnalyticsEnabled() {
        // Show the activate prompt or the content
        if (!ProductBase.getInstance().createTrackingHandler().isEnabled()) {
            showActivatePrompt();
        } else {
            setupContent();
        }
    }
    
    /**
     * Get the ID of the current user
     */
    protected String getCurrentUserId() {
        return ProductBase.getInstance().createTrackingHandler().getId();
    }

    /**
     * Create the adapter
     */
    protected void initAdapter() {
        friendsAdapter =
            new AttendeeRowAdapter(getActivity(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    
                    // With friend details disabled, taps on rows do nothing.
                    if (!AppConfig.isShareMyScheduleEnableFriendDetails()) {
                        return;
                    }
                    
                    Friend friend = (Friend) v.getTag();
                    if (AppConfig.isShareMyScheduleLinkToAttendee()) {
                        // Find attendee ID
                        EventAttendee attendee =
                            FriendsDatabase.getInstance().findAttendeeId(
                                friend.id);
                        // A friend without a matching attendee record is silently ignored.
                        if (attendee != null) {
                            attendee.open();
                        }
                    } else {
                        // Open the friend screen
                        Nav l = new Nav("/friend");
                        l.setSerial(friend.id);
                        ActionDispatcher.post(l);
                    }
                }

            });
    }

    @Override
    protected boolean onForeground() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before teardown so bus events no longer reach a destroyed fragment.
        BusProvider.unregister(this);
        super.onDestroyView();
    }

    /**
     * Called when the share-my-schedule status changes
     */
    @com.squareup.otto.Subscribe
    public void onShareMyScheduleStatusChanged(ActivityBinder.Flag status) {
        // Reload the view
        isAnalyticsEnabled();
    }

    /**
     * Turns schedule sharing off when it is on, else connects the network and turns it on
     */
    private static void toggleSharing(ActivityBinder handler, SyncResultCallback callback) {
        if (handler.isEnabled()) {
            handler.unregister(callback);
        } else {
            handler.register(callback);
        }
    }
}
