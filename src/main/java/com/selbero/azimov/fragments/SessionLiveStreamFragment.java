/*
 * Shows one session's live message stream. onCreateView shows a placeholder when the attendee
 * stream is disabled or has not opened yet, and the list layout otherwise. onViewCreated wires the
 * list, adapter, compose bar and reply input, then syncs with the server and loads local messages
 * through loader 0. Loader results go to the adapter, and bus events either restart the loader or
 * stop the swipe spinner. Picking a message enters reply mode: selectedMessage narrows the loader
 * query and targets new messages, and a back press leaves it. Polling runs on a single-thread
 * executor between onResume and onPause.
 */
package com.selbero.azimov.fragments;


import com.selbero.azimov.R;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.LocalizedStrings;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.SessionLiveAdapter;
import com.selbero.azimov.api.AttendeeMessage;
import com.selbero.azimov.data.BottomBarItem;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.favorites.LiveStreamMessages;
import com.selbero.azimov.favorites.LiveStreamMessages.LiveStreamType;
import com.selbero.azimov.interfaces.OnBackPressedListener;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.StreamTimings;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.ScrollVisibilityListener;
import com.selbero.azimov.view.SwipeRefreshListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shows either a placeholder or the message list. The list-related fields stay null when
 * onCreateView returned a placeholder, because onViewCreated returns early in that case.
 */
public class SessionLiveStreamFragment extends AbstractScreenFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnBackPressedListener {
    /**
     * Starts true, so the first resume begins polling. stopRefreshing clears it, but onPause() puts
     * it back, so onResume() restarts polling that ran before the pause.
     */
    private boolean autoRefresh = true;
    /**
     * Non-null means reply mode. It picks the loader query in onCreateLoader, the target id in
     * sendMessage, and the back-press result, and it blocks further item clicks.
     */
    private AttendeeMessage selectedMessage;
    private View submitLayout;
    /**
     * Set by submitMessage and cleared by the next onLoadFinished, which jumps to the last row
     * once.
     */
    private boolean scrollToBottom = false;
    /**
     * Null whenever polling is not running; stopRefreshing nulls it after shutting it down.
     */
    private ScheduledThreadPoolExecutor refreshExecutor;
    /**
     * Cached from the fragment arguments on first use by getSessionId.
     */
    private String sessionId;
    /**
     * Stays null on the placeholder layouts, because onViewCreated returns before any other setup.
     */
    public SwipeRefreshListView swipeRefreshList;
    /**
     * Cached by getSession; the start and end checks read it.
     */
    private DataObject session;
    private SessionLiveAdapter adapter;
    private View progressContainer;
    private View listContainer;
    /**
     * Starts false, so the setContentShown(false) call at the end of onViewCreated returns early
     * and changes no views.
     */
    private boolean contentShown;
    private BottomBarView bottomBar;
    private View emptyView;

    /**
     * Init input controls
     */
    private void setupInput(ViewGroup parentView) {
        // get views
        final EditText input = (EditText) parentView.findViewById(R.id.txt_submit);

        // submit on send action
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // Only the IME send action submits; returning false for other actions leaves them
                // to the default handling.
                if (id == EditorInfo.IME_ACTION_SEND) {
                    submitMessage(input);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // submit on button click
        ImageButton btnSubmit = (ImageButton) parentView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMessage(input);
            }
        });
    }

    /**
     * Submit message
     */
    private void submitMessage(EditText input) {
        // check not empty
        String message = input.getText().toString();
        // A zero-length text shows an error on the field and sends nothing.
        if (TextUtils.isEmpty(message)) {
            input.setError(getString(R.string.error_empty_message));
            return;
        }

        // hide keyboard
        View view = getView();
        // The keyboard is hidden only while the fragment still has a view to take a window token
        // from.
        if (null != view) {
            Util.hideKeyboard(getActivity(), view.getWindowToken());
        }

        // clear
        input.setText("");

        // submit
        sendMessage(message.trim());

        // scroll to end
        scrollToBottom = true;
    }

    /**
     * Check is time reached
     */
    private boolean isTimeReached(long startTime) {
        // The check is inclusive. A start of 0, which getSessionStartTime returns for a non-Event
        // session, counts as reached at once.
        return System.currentTimeMillis() >= startTime;
    }

    /**
     * Start refreshing stream messages
     */
    private void startRefreshing() {
        // check request
        if (!isRefreshStopped()) {
            // This guard stops a second executor from starting while one is still live.
            return;
        }

        // get frequency
        autoRefresh = true;
        // One thread runs the syncs one after another. The first sync comes after one full period,
        // not at once: with a frequency of 30000 ms, syncs run at 30 s, 60 s, and so on.
        refreshExecutor = new ScheduledThreadPoolExecutor(1);
        final long frequency = StreamTimings.getStreamUpdateFrequency();
        refreshExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // This runs on the executor thread, not the main thread.
                syncMessages();
            }
        }, frequency, frequency, TimeUnit.MILLISECONDS);
    }

    /**
     * Check can show
     */
    private boolean canShowStream() {
        // Read on each call. onCreateView and onViewCreated both check it again.
        return SessionLiveApi.isAttendeeStreamEnabled(getAppContext());
    }

    /**
     * Setup compose bar
     */
    private void setupComposeBar() {
        // get views
        View view = getView();
        if (null == view) {
            return;
        }

        // get context
        Context context = getAppContext();

        // get bottom bar
        bottomBar = (BottomBarView) view.findViewById(R.id.bbv_bottom_bar);
        // Existing bar items are cleared first, so a repeated setup does not stack a second
        // compose item.
        bottomBar.removeAllBarViews();

        // set background
        Drawable background;
        background = ThemeLookup.DrawableBuilder.create(context).withResId(R.color.session_live_stream_compose_bgColor).getDrawable();
        ResourceHelper.setBackground(bottomBar, background);

        // add compose item
        final String label = getString(R.string.session_live_stream_compose);
        final Drawable drawable = ThemeLookup.DrawableBuilder.create(context).withResId(R.drawable.session_live_stream_compose).getDrawable();
        final int textColor = ThemeLookup.IntBuilder.create(context).withResId(R.color.session_live_stream_compose_textColor).getInteger();
        new BottomBarItem.Builder(label, drawable).setTextColor(textColor).setClickAction(new Runnable() {
            @Override
            public void run() {
                // open compose screen
                Nav nav = new Nav("/session_live_stream_compose");
                // The compose screen gets the same session id, so its messages go to this stream.
                nav.setSessionId(getSessionId());
                ActionDispatcher.dispatch(nav, true);
            }
        }).setBottomBar(bottomBar).build();
    }

    /**
     * Reload messages
     */
    private void reloadMessages() {
        // reload data
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Get session id
     */
    private String getSessionId() {
        if (null == sessionId) {
            // Needs arguments holding details_session_id. If they are missing this throws, or
            // keeps sessionId null and reads again on the next call.
            sessionId = getArguments().getString("details_session_id");
        }
        return sessionId;
    }

    /**
     * Get the session
     */
    private DataObject getSession() {
        if (null == session) {
            // Parsed once per fragment instance; later start and end checks reuse it.
            session = SessionLiveApi.parseSession(getSessionId());
        }
        return session;
    }

    /**
     * Sync messages
     */
    private void syncMessages() {
        // Called from the polling thread, the swipe gesture and onViewCreated. It does no view
        // work itself; the results arrive later as bus events.
        SessionLiveApi.getInstance().syncStreamMessages(getActivity(), getSessionId());
    }

    /**
     * Check if the session has ended
     */
    private boolean isSessionEnded() {
        DataObject session = getSession();
        if (!(session instanceof Event)) {
            // A session that is not an Event never counts as ended.
            return false;
        }
        Event event = (Event) session;

        long now = System.currentTimeMillis();
        Date endDate = event.getEnd();
        // A missing end date counts as 0, so the close offset is added to the epoch.
        long sessionEnd = (null == endDate) ? 0 : endDate.getTime();
        sessionEnd += StreamTimings.getSessionLiveClose();
        // With an end of 10:00 and a close offset of 15 minutes, the session counts as ended from
        // just after 10:15.
        return now > sessionEnd;
    }

    /**
     * Get the session start time
     */
    private long getSessionStartTime() {
        DataObject session = getSession();
        if (!(session instanceof Event)) {
            // Returning 0 makes isTimeReached true, so a session that is not an Event opens at
            // once.
            return 0;
        }
        Event event = (Event) session;
        Date endDate = event.getEnd();
        long sessionEnd = (null == endDate) ? 0 : endDate.getTime();
        // The start is derived from the end, not from a start date. With an end of 10:00 and a
        // start offset of 60 minutes, the stream opens at 09:00.
        long sessionStart = sessionEnd - StreamTimings.getSessionLiveStart();
        return sessionStart;
    }

    /**
     * Show session closed
     */
    private void showClosedSession() {
        // make not refreshing
        disableRefresh();

        // disable compose bar
        hideBottomBar();

        // show text
        showClosedLayout();
    }

    /**
     * Disable refreshing
     */
    private void disableRefresh() {
        // disable refresh
        swipeRefreshList.setDisabled(true);
    }

    /**
     * Show closed text
     */
    private void showClosedLayout() {
        // get view
        View view = getView();
        // The closed layout can only be shown while a view exists; otherwise the call does
        // nothing.
        if (null == view) {
            return;
        }

        // show closed layout
        view.findViewById(R.id.layout_closed_session).setVisibility(View.VISIBLE);
    }

    /**
     * Hide bottom bar
     */
    private void hideBottomBar() {
        // bottomBar is set by setupComposeBar, so this must run after it.
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Setup scroll listener
     */
    private void setupScrollListener() {
        // get height
        Resources resources = getResources();
        int height = resources.getDimensionPixelSize(R.dimen.bottombar_height);

        // setup list view for footer
        ListView listView = swipeRefreshList.getListView();
        // Installed after each load, but only outside reply mode. openMessage removes it so the
        // bar stays hidden while replying.
        listView.setOnScrollListener(new ScrollVisibilityListener(ScrollVisibilityListener.Type.FOOTER, null, 0, bottomBar, height));
    }

    /**
     * Stop refreshing
     */
    private void stopRefreshing() {
        // if null then we are not refreshing
        if (null == refreshExecutor) {
            // A null executor means polling is not running, so autoRefresh is left as it is.
            return;
        }

        // stop the executor
        autoRefresh = false;
        // shutdownNow interrupts a running sync and drops the scheduled runs. Nulling the field
        // then makes isRefreshStopped report true.
        refreshExecutor.shutdownNow();
        refreshExecutor.purge();
        refreshExecutor = null;
    }

    /**
     * Check if refresh stopped
     */
    private boolean isRefreshStopped() {
        // An executor that is shutting down also counts as stopped, so startRefreshing may replace
        // it.
        return (null == refreshExecutor) || refreshExecutor.isTerminating() || refreshExecutor.isShutdown();
    }

    /**
     * Called on setup empty view
     */
    private void setupEmptyView(ViewGroup parentView) {
        // create empty view
        LayoutInflater inflater = LayoutInflater.from(getAppContext());
        // Inflated without attaching to parentView; the list shows it on its own when the adapter
        // has no rows.
        emptyView = inflater.inflate(R.layout.empty_message, parentView, false);

        // set picture
        ImageView picture = (ImageView) emptyView.findViewById(R.id.empty_picture);
        picture.setImageResource(R.drawable.placeholder_messages);

        // set title
        TextView title = (TextView) emptyView.findViewById(R.id.empty_title);
        title.setText(R.string.list_messages_empty);

        // set subtitle
        TextView subtitle = (TextView) emptyView.findViewById(R.id.empty_subtitle);
        subtitle.setText(R.string.list_messages_empty_sub);

        // set from empty view
        swipeRefreshList.setEmptyView(emptyView);
    }

    /**
     * Open message
     */
    private void openMessage(int position) {
        // get view
        View view = getView();
        if (null == view) {
            return;
        }

        // get original
        selectedMessage = new AttendeeMessage((Cursor) adapter.getItem(position));
        adapter.setReplyTarget(selectedMessage);

        // get listview
        ListView listView = swipeRefreshList.getListView();

        // move to original
        listView.setSelectionAfterHeaderView();

        // disable on scroll listener
        listView.setOnScrollListener(null);

        // hide compose bar
        bottomBar.setVisibility(View.GONE);
        // The compose bar and the inline submit layout swap places; onBackPressed swaps them back.
        submitLayout.setVisibility(View.VISIBLE);

        // reload messages
        reloadMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling resumes only if it was running before. onPause() keeps the flag, so a pause
        // followed by a resume restarts polling.
        if (autoRefresh) {
            // Runs on every resume, including the first. The autoRefresh field starts true, so
            // polling begins with the first resume.
            startRefreshing();
        }
    }

    @Override
    public void onPause() {
        // stopRefreshing clears autoRefresh, so the flag is saved first and put back afterwards.
        // For example, if polling runs when the fragment pauses, the flag ends up true and
        // onResume restarts polling.
        boolean wasRefreshing = autoRefresh;
        stopRefreshing();
        autoRefresh = wasRefreshing;
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instance) {
        // check stream enabled
        if (!canShowStream()) {
            // create empty view
            View view = inflater.inflate(R.layout.empty_message, container, false);

            // set picture
            ImageView picture = (ImageView) view.findViewById(R.id.empty_picture);
            // Stream disabled: the shared empty layout shows the permission text and no subtitle.
            picture.setImageResource(R.drawable.placeholder_messages);

            // set title
            TextView title = (TextView) view.findViewById(R.id.empty_title);
            title.setText(LocalizedStrings.getLiveStreamPermissionText());

            // set subtitle
            view.findViewById(R.id.empty_subtitle).setVisibility(View.GONE);

            // No list layout is returned here, so onViewCreated finds no list and skips all setup.
            return view;
        }

        // if the stream has not opened yet, show message
        long sessionStart = getSessionStartTime();
        // Not yet open: the subtitle names the opening time in the default locale's short date and
        // time style.
        if (!isTimeReached(sessionStart)) {
            // create empty view
            View view = inflater.inflate(R.layout.empty_message, container, false);

            // set picture
            ImageView picture = (ImageView) view.findViewById(R.id.empty_picture);
            picture.setImageResource(R.drawable.placeholder_messages);

            // set title
            TextView title = (TextView) view.findViewById(R.id.empty_title);
            title.setText(LocalizedStrings.getLiveStreamNotOpenedTitle());

            // set subtitle
            DateFormat format = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
            String openTime = format.format(new Date(sessionStart));
            TextView subtitle = (TextView) view.findViewById(R.id.empty_subtitle);
            subtitle.setText(getString(R.string.session_live_stream_not_opened_yet_subtitle, openTime));

            // return view
            return view;
        }

        // return view
        return inflater.inflate(R.layout.fragment_sesslivestream, container, false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // check original
        if (null == selectedMessage) {
            // Outside reply mode the loader queries all messages of the session.
            return LiveStreamMessages.loadMessages(getAppContext(), getSessionId());
        } else {
            // In reply mode it queries the messages tied to the selected original's uuid.
            return LiveStreamMessages.loadMessagesForOriginal(getAppContext(), getSessionId(), selectedMessage.getUuid());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle instance) {
        super.onViewCreated(view, instance);
        final ViewGroup parentView = (ViewGroup) view;

        // get swipe refresh list view
        swipeRefreshList = (SwipeRefreshListView) parentView.findViewById(R.id.swipe_refresh_list_view);
        // The placeholder layouts have no list, so the adapter, compose bar and input stay unset.
        if (null == swipeRefreshList) {
            return;
        }

        // setup divider
        swipeRefreshList.getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.transparent)));
        // Rows are separated by 6 units of transparent space, converted by Util.toDimensionPx.
        swipeRefreshList.getListView().setDividerHeight(Util.toDimensionPx(6));

        // setup swipe refresh layout
        swipeRefreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts a sync. onStreamMessageSynced stops the spinner, and
                // onLoadFinished also stops it after a reload.
                syncMessages();
            }
        });

        // setup on item click listener
        swipeRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps are ignored while in reply mode.
                if (null == selectedMessage) {
                    openMessage(position);
                }
            }
        });
        listContainer = parentView.findViewById(R.id.listContainer);
        progressContainer = parentView.findViewById(R.id.progressContainer);

        // setup adapter
        adapter = new SessionLiveAdapter(getActivity(), this, getSessionId(), new PositionSelectedListener() {
            @Override
            public void onPositionSelected(int position) {
                // get view
                View view = getView();
                if (null == view) {
                    return;
                }

                // show keyboard
                final EditText input = (EditText) view.findViewById(R.id.txt_submit);
                input.requestFocus();
                Util.showKeyboard(getActivity(), input);

                // respond to reply
                openMessage(position);
            }
        });
        swipeRefreshList.setAdapter(adapter);

        // get submit layout
        submitLayout = view.findViewById(R.id.layout_submit);

        // setup compose bar
        setupComposeBar();

        // setup compose
        setupInput(parentView);

        // setup empty view
        setupEmptyView(parentView);

        // load messages
        if (this.canShowStream() && isTimeReached(getSessionStartTime())) {
            // The sync fetches from the server in the background, while the loader shows what is
            // already stored. An ended session still loads its messages, but with refresh and
            // compose turned off.
            syncMessages();
            if (isSessionEnded()) {
                showClosedSession();
            }
            reloadMessages();
        }

        // hide content
        setContentShown(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // adapter is null on the placeholder layouts.
        if (null != adapter) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swap cursors
        adapter.swapCursor(data);

        // finish
        swipeRefreshList.setRefreshing(false);
        // The first finished load switches from the progress view to the list.
        setContentShown(true);

        // scroll
        if (scrollToBottom) {
            swipeRefreshList.setSelection(swipeRefreshList.getCount() - 1);
            scrollToBottom = false;
        }

        // setup scroll listener
        if (null == selectedMessage) {
            // Reinstalled after each load outside reply mode, because openMessage removes it.
            setupScrollListener();
        }
    }

    /**
     * Send message
     */
    protected void sendMessage(String message) {
        // check session ended
        if (isSessionEnded()) {
            // Checked again at send time, because the session can close while the screen is open.
            // The message is then dropped without being stored.
            showClosedSession();
            return;
        }

        // get target
        String targetId = (selectedMessage == null) ? null : selectedMessage.getUuid();

        // insert message to be synced
        LiveStreamMessages.insertPendingMessage(getAppContext(), getSessionId(), message, LiveStreamType.MESSAGE, targetId, false);

        // send pending messages
        SessionLiveApi.getInstance().syncStreamMessages(getActivity(), getSessionId());

        // reload
        reloadMessages();

        // track event
        postEvent(new AnalyticsEvent("Session Live", "Send", "SessionLiveStream"));
    }

    public void setContentShown(boolean shown) {
        // Always animated; call setContentShownAnimated directly to skip the fades.
        this.setContentShownAnimated(shown, true);
    }

    /**
     * Show the content.
     */
    public void setContentShownAnimated(boolean shown, boolean animate) {
        // Repeated calls with the same state return early, so animations do not replay on every
        // load.
        if (this.contentShown == shown) {
            return;
        }

        this.contentShown = shown;
        if (shown) {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_out));
                listContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in));
            }
            progressContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            // The empty view follows the list, so it never shows over the progress view.
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in));
                listContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_out));
            }
            progressContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean usesDefaultBackground() {
        return true;
    }

    @Override
    public boolean usesBusOnResume() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // check original
        if (null == selectedMessage) {
            // Returning false outside reply mode leaves the back press to the host.
            return false;
        }

        // back go back one
        selectedMessage = null;
        adapter.setReplyTarget(null);

        // move to top
        swipeRefreshList.getListView().setSelectionAfterHeaderView();

        // show bottom bar
        bottomBar.setVisibility(View.VISIBLE);
        submitLayout.setVisibility(View.GONE);

        // reload
        reloadMessages();

        // handled
        return true;
    }

    @Subscribe
    public void onNewStreamMessageReceived(SessionLiveApi.StreamMessagesSyncedEvent event) {
        // check session
        if (!getSessionId().equals(event.sessionSerial)) {
            return;
        }

        // no list to fill on the placeholder layouts
        if (null == adapter) {
            // On the placeholder layouts there is no adapter, so no loader is restarted.
            return;
        }

        // reload messages
        reloadMessages();
    }

    @Subscribe
    public void onStreamMessageSynced(SessionLiveApi.StreamSyncedEvent event) {
        // check session
        if (!getSessionId().equals(event.sessionSerial)) {
            return;
        }

        // stop progress
        if (null != swipeRefreshList) {
            // The list is null on the placeholder layouts.
            swipeRefreshList.setRefreshing(false);
        }
    }

    /**
     * Position chosen listener
     */
    public interface PositionSelectedListener {
        /**
         * On position selected
         */
        void onPositionSelected(int position);
    }
}
