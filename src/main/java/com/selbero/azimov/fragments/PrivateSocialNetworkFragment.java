/*
 * Shows the social message feed as a staggered grid fed by an AttendeeLoader, or an empty, login
 * or opt-in panel when the feature is not usable. refreshContent is the central switch: when
 * isPsnReady holds, it shows a loading panel until the loader first completes and binds the
 * adapter and listeners once the local attendee database exists; otherwise it builds the empty
 * state. Bus events for login, sync completion and Sentinel re-run that switch or reload the
 * loader. Views are bound in onViewCreated and must exist before onActivityCreated sets the layout
 * manager and calls refreshContent.
 */
package com.selbero.azimov.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.config.AppConfig;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.SocialMessageAdapter;
import com.selbero.azimov.callback.AttendeeProfileCallback;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.favorite.CompletionListener;
import com.selbero.azimov.filter.Sentinel;
import com.selbero.azimov.menu.AttendeeLoader;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FeatureFlags;
import com.selbero.azimov.services.MessageService;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Private Social Network fragment
 */

public class PrivateSocialNetworkFragment extends BaseFragment {

    /**
     * Created in onCreate and again in onViewCreated after onDestroyView has cleared it; its
     * results arrive through loaderCallback.
     */
    private AttendeeLoader messageLoader;
    /**
     * Stays null until setupAdapter runs and is reset by showEmptyState and onDestroyView, so
     * loaderCallback only pushes items while a list is bound.
     */
    private SocialMessageAdapter messageAdapter;
    private RecyclerView socialMessages;
    private FloatingActionButton createPostFab;
    private SwipeRefreshLayout refreshLayout;
    private View noMessagesView;
    private Button createPostButton;
    private EmptyView emptyView;


    /**
     * Set by the first loader completion; while false, refreshContent shows the loading panel.
     * showEmptyState clears it so a later ready state shows loading again.
     */
    private boolean initialLoadDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_social_network, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreate already builds the loader; this covers a view recreated on the same fragment
        // instance after onDestroyView set it to null.
        if (messageLoader == null) {
            messageLoader = new AttendeeLoader(loaderCallback);
            messageLoader.setQuery(getNavigation().getSomeFilters());
        }
        socialMessages = (RecyclerView) view.findViewById(R.id.rv_social_messages);
        createPostFab = (FloatingActionButton) view.findViewById(R.id.fab_create);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        noMessagesView = view.findViewById(R.id.ll_no_messages);
        createPostButton = (Button) view.findViewById(R.id.create_post_btn);
        emptyView = (EmptyView) view.findViewById(R.id.ev_empty);

        Integer tintColor = ThemeLookup.IntBuilder.create(getContext()).withResId(R.color.psn_fab_create).getColor();
        Integer rippleColor = ThemeLookup.IntBuilder.create(getContext()).withResId(R.color.psn_fab_create_pressed).getColor();
        // ThemeLookup can yield null colours; the FAB keeps its layout tint unless both colours
        // resolved.
        if (tintColor != null && rippleColor != null) {
            createPostFab.setBackgroundTintList(ColorStateList.valueOf(tintColor));
            createPostFab.setRippleColor(rippleColor);
        }
    }

    /**
     * The null check lets callers run before onViewCreated has bound the layout.
     */
    public void setRefreshing(boolean state) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(state);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageLoader = new AttendeeLoader(loaderCallback);
        messageLoader.setQuery(getNavigation().getSomeFilters());
        setHasOptionsMenu(true);
        enableBus();

        MessageService.getInstance().syncAll();

    }

    /**
     * The cast requires the host to be a DualPanelActivity. In single-panel mode the portrait
     * count is used in any orientation; for example with portrait 2 and landscape 3, a single
     * panel in landscape gets 2 while a dual panel in landscape gets 3.
     */
    public int getColumnCount() {

        DualPanelActivity activity = (DualPanelActivity) getActivity();

        int portraitColumns = AppConfig.getPsnMessageCollectionColumnsCount();
        int landscapeColumns = AppConfig.getPsnMessageCollectionColumnsCountLandscape();

        if(activity.isSinglePanel()){
            return portraitColumns;
        }
        return Util.isLandscape() ? landscapeColumns : portraitColumns;
    }

    /**
     * Delegates to messageLoader.reload(); does nothing once onDestroyView has cleared the loader.
     */
    public void stopMessageUpdates() {
        if (messageLoader != null) {
            messageLoader.reload();
        }
    }

    /**
     * Completion of refresh() is reported through loaderCallback, which ends the spinner.
     */
    public void loadMessages() {
        if (messageLoader != null) {
            messageLoader.refresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The column count is read once here, so it is fixed for the lifetime of this layout
        // manager.
        int columnCount = getColumnCount();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        socialMessages.setLayoutManager(layoutManager);
        // Runs after the layout manager is set so any adapter attached by setupAdapter has a
        // layout to use.
        refreshContent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only reloads when the feature is ready and the local database exists; otherwise the
        // panel chosen by refreshContent stays.
        if (isPsnReady() && isSocialEnabled()) {
            stopMessageUpdates();
            loadMessages();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing both lets onViewCreated build a fresh loader and setupAdapter build a fresh
        // adapter for the new RecyclerView.
        messageLoader = null;
        messageAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.MASTER;
    }

    /**
     * Marks the first load done and stops the spinner, hands the items to the adapter when one
     * exists, and always hides the empty view that covered the loading state.
     */
    private CompletionListener loaderCallback = new CompletionListener() {
        @Override
        public void onDone() {
            initialLoadDone = true;
            setRefreshing(false);
            if (messageAdapter != null) {
                messageAdapter.setMessages(messageLoader.getItems());
                // The "no messages" view appears only when the loader returned no items.
                noMessagesView.setVisibility(messageLoader.hasItems() ? View.GONE : View.VISIBLE);
            }

            hideEmptyView();
        }
    };


    /**
     * Dropping the adapter and initialLoadDone makes the next ready refreshContent rebuild the
     * adapter and show loading first; the FAB is hidden while no feed is shown.
     */
    private void showEmptyState() {

        initialLoadDone = false;
        messageAdapter = null;
        createPostFab.setVisibility(View.GONE);

        int titleId;
        int subtitleId;
        int state = 0;

        EmptyView.Builder builder = EmptyView.Builder.of(emptyView);
        // Branches are tried in order: logged out, guest, list disabled or attendee_stream flag
        // off, then an unknown error. Only the logged-out branch changes state from 0, to 2, and
        // adds a login button.
        if (!AttendeeApi.getInstance().isLoggedIn()) {
            //If the user is not logged-in
            titleId = R.string.psn_login_title;
            subtitleId = R.string.psn_login_subtitle;
            state = 2;
            builder.showLoginButton(getActivity());

        } else if (AttendeeApi.getInstance().isGuest()) {
            titleId = R.string.psn_title_opt_in;
            subtitleId = R.string.psn_subtitle_opt_in;
            builder.setButtonTextId(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opt-in clears the opt-out preference and asks the API to make the profile
                    // visible; state 1 is set at once, and refreshContent, which touches views, is
                    // posted to the main thread when the call finishes.
                    SyncPrefs.setAttendeeListOptOut(false);
                    AttendeeApi.getInstance().makeProfileVisible(new AttendeeProfileCallback() {

                        @Override
                        public void onFinish(Boolean success) {
                            Util.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshContent();
                                }
                            });
                        }
                    });

                    emptyView.setState(1);
                }
            }, R.string.psn_button_opt_in);
        } else if (!AttendeeApi.getInstance().isAttendeeListEnabled() || !FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.attendee_stream)) {
            // Reached by a logged-in non-guest whose attendee list is disabled or whose
            // attendee_stream flag is off.
            titleId = R.string.psn_title_no_permission;
            subtitleId = R.string.psn_subtitle_no_permission;
        } else {
            titleId = R.string.psn_error_unknown;
            subtitleId = -1;
        }

        // build() runs after title and subtitle are set so the panel shows the chosen texts.
        builder
                .setTitleId(titleId)
                .setSubtitleId(subtitleId)
                .build();

        emptyView.setState(state);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }


    /*
        Bind Listeners
     */
    private void bindListeners() {

        // Runs on every refreshContent that passes both checks; setOnClickListener and
        // setOnRefreshListener replace earlier listeners instead of adding more.
        createPostFab.setVisibility(View.VISIBLE);

        /*
            Main button to start post composition
         */
        createPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreatePost();
            }
        });

        setupAdapter();

        // Pull-to-refresh shows the spinner and refreshes the loader; loaderCallback turns the
        // spinner off.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefreshing(true);
                loadMessages();
            }
        });

        /*
            FAB
         */
        createPostFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreatePost();
            }
        });
    }

    /**
     * All three must hold: logged in, attendee list enabled and the attendee_stream flag on;
     * guests are not excluded here.
     */
    private boolean isPsnReady() {
        return (AttendeeApi.getInstance().isLoggedIn()
                && AttendeeApi.getInstance().isAttendeeListEnabled()
                && FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.attendee_stream));
    }


    private void openCreatePost() {
        ActionDispatcher.post(new Nav("/psn_post"));
    }

    /**
     * An existing adapter is reused and only re-attached; a new one is keyed by the navigation's
     * getSomeFilters value and listens to the loader current at creation.
     */
    private void setupAdapter() {


        if (messageAdapter == null) {
            messageAdapter = new SocialMessageAdapter();
            messageAdapter.setEventKey(getNavigation().getSomeFilters());
            messageAdapter.setListener(messageLoader);
        }

        socialMessages.setAdapter(messageAdapter);

    }


    /**
     * When ready but the local database is missing, only the loading panel is shown; the
     * SyncCompletedEvent handler re-runs this to bind the feed.
     */
    private void refreshContent() {
        if (isPsnReady()) {
            if (!initialLoadDone) showLoadingState();


            if (isSocialEnabled()) {
                bindListeners();
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * Uses the same state 1 that the opt-in button sets while waiting.
     */
    private void showLoadingState() {
        emptyView.setState(1);
        emptyView.setVisibility(View.VISIBLE);
    }

    private boolean isSocialEnabled() {
        return AttendeeApi.getInstance().isDbPresent();
    }

    @com.squareup.otto.Subscribe
    public void onLogin(AttendeeApi.LoginStateEvent statuschangeEvent) {
        // A login state change can move the screen between the login panel and the feed.
        refreshContent();
    }

    @com.squareup.otto.Subscribe
    public void onMessageUpdate(Sentinel sentinel) {
        // Each Sentinel event makes the loader reload.
        stopMessageUpdates();
    }


    @com.squareup.otto.Subscribe
    public void onOnAttendeeDbReady(AttendeeApi.SyncCompletedEvent state) {
        // After a sync the database may now exist, so refreshContent can bind the feed before the
        // loader reloads and refreshes.
        refreshContent();
        stopMessageUpdates();
        loadMessages();
    }

}
