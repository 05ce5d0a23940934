/*
 * Hosts a fragment inside a details row. createView builds an empty FrameLayout with the
 * subclass's container id and top margin, and loadContent later fills it through a fragment
 * transaction. The fragment chosen depends on the attendee: one who is logged in, has the database
 * present and has a serial gets the subclass's fragment, keyed to the item's live-session key;
 * anyone else gets a SectionDetailFragment with a title and picture. Selecting or refreshing the
 * row, and login or download bus events, reload the content and join the item to live-session
 * updates. Bus registration happens in restoreState and onShow and ends in onSectionDestroy.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.fragments.SectionDetailFragment;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.interfaces.ScrollableFragment;
import com.selbero.azimov.interfaces.SectionContent;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.types.SessionCountType;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import com.squareup.otto.Subscribe;

/**
 * A generic {@link SectionContent} that supports the embedding of
 * a fragment into a {@link DetailsSection}.
 */
public abstract class FragmentSection extends DetailsSection
        implements LifecycleListener, SectionContent {

    /**
     * The fragment last placed in the container. Its class name is compared so identical content
     * is not replaced, and canCollapse consults it.
     */
    private Fragment currentFragment;

    /**
     * Read only when createView builds the container, so setTopMargin has to come before
     * createView to take effect.
     */
    protected int topMargin;

    public FragmentSection(Cursor cursor,
            DetailsCallbacks callbacks, DataObject dataObject) {
        super(cursor, callbacks, dataObject);
    }

    protected abstract int getPictureResId();

    public abstract String getTitle();

    /**
     * Creates the fragment that will be displayed
     * by this content section.
     */
    protected abstract Fragment createFragment();

    /**
     * Returns the type of count shown in the badge text.
     */
    protected abstract SessionCountType getCountType();

    @Override
    public void onSectionDestroy() {
        BusProvider.unregister(this);
    }

    @Override
    protected View createView(ViewGroup parent) {
        // The container fills its parent, and the id from getContainerId is what later
        // transactions target.
        FrameLayout containerView = new FrameLayout(parent.getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        params.setMargins(0, topMargin, 0, 0);
        containerView.setLayoutParams(params);
        containerView.setId(getContainerId());
        return containerView;
    }

    @Override
    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    protected abstract int getContainerId();

    @Override
    public void onCreate(Bundle state) {
        // nothing to do
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        BusProvider.register(this);
    }

    /**
     * Example: a count of 4 gives "(4)", while 0 or less gives an empty string.
     */
    @Override
    public String getBadgeText() {
        int count = SessionLiveApi.getInstance().getCount(item, getCountType());
        String text;
        if (count > 0) {
            text = "(" + count + ")";
        } else {
            text = "";
        }
        return text;
    }

    @Override
    public boolean isCountable() {
        return true;
    }

    /** A countable row stands for its tab (ActionSection), whose title carries the row's badge. */
    @Override
    public boolean isSectionItem() {
        return isCountable();
    }

    @Override
    public String getDescription() {
        return getBadgeText();
    }

    /**
     * The session fragment receives "details_session_id", while the fallback receives "KEY_TITLE"
     * and "KEY_PICTURE_RES_ID". activeFragments only decides whether showFragment first checks
     * that the container is present.
     */
    protected void loadContent(boolean activeFragments) {
        boolean loggedIn = AttendeeApi.getInstance().isLoggedIn();
        boolean downloaded = AttendeeApi.getInstance().isDbPresent();

        Bundle args = new Bundle();
        Fragment f;
        if (loggedIn && downloaded && new EventAttendee(
                AttendeeApi.getInstance().getAttendeeId()).hasSerial()) {
            // start the session fragment
            f = createFragment();
            args.putString("details_session_id",
                    SessionLiveApi.serialKey(item));
        } else {
            // otherwise show the section detail fragment with title and picture
            f = new SectionDetailFragment();
            args.putString("KEY_TITLE", getTitle());
            args.putInt("KEY_PICTURE_RES_ID",
                    getPictureResId());
        }

        f.setArguments(args);
        showFragment(f, activeFragments);
    }

    /**
     * Replaces the container only when the new fragment's class differs from the current one, so
     * reloading the same kind of content keeps the existing fragment. With activeFragments set and
     * the container not found in the activity, it returns before recording f, so a later call can
     * still place that class. commitAllowingStateLoss lets the commit go through even after the
     * activity has saved its state.
     */
    private void showFragment(Fragment f, boolean activeFragments) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (f != null && (currentFragment == null ||
                    !f.getClass().getName()
                            .equals(currentFragment.getClass().getName()))) {

                if (activeFragments
                        && (activity.findViewById(getContainerId())) == null) {
                    return;
                } else {
                    // if the fragment has changed, update it
                    currentFragment = f;
                }
                FragmentTransaction transaction = activity
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(getContainerId(), f);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onShow() {
        BusProvider.register(this);
    }

    @Override
    public void onStart() {
        // nothing to do
    }

    @Override
    public void onHide() {

    }

    @Override
    public void saveState(Bundle state) {
        // nothing to do
    }

    @Override
    public void onStop() {
        // nothing to do
    }

    @Override
    public void onRefresh() {
        // nothing to do
    }

    @Override
    public boolean canCollapse() {
        // Only an added ScrollableFragment can allow collapse, and then only when it can scroll
        // up; every other case returns false.
        return currentFragment == null || !currentFragment.isAdded() ?
                false : currentFragment instanceof ScrollableFragment
                ? ((ScrollableFragment) currentFragment)
                .canScrollUp() : false;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Subscribe
    protected void onAttendeeDbDownload(
            AttendeeApi.SyncCompletedEvent databaseDownloadedEvent) {
        // Bus-driven reloads pass true, so the fragment is placed only when its container is found
        // in the activity.
        loadContent(true);
        ensureSessionRegistered();
    }

    @Subscribe
    protected void onAttendeeLogin(
            AttendeeApi.LoginStateEvent attendeeLogin) {
        loadContent(true);
        ensureSessionRegistered();
    }

    @Override
    public void refresh() {
        // Joins live updates before loading and passes false, so the container check is skipped.
        ensureSessionRegistered();
        loadContent(false);
    }

    /** The row's tab was selected: its content loads. */
    @Override
    public void select() {
        refresh();
    }

    private void ensureSessionRegistered() {
        // register the session to live-session updates
        SessionLiveApi liveApi = SessionLiveApi.getInstance();
        // joinRadar runs only when the item is not already joined, so repeated refreshes do not
        // join again.
        if (!liveApi.isJoined(item)) {
            liveApi.joinRadar(item);
        }
    }

}
