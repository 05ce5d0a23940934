package com.selbero.azimov.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pritelor.analytics.ScreenViewEvent;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.navigation.menu.NavMenuItem;
import com.pritelor.core.navigation.menu.NavigationSections;
import com.pritelor.routing.RouterComponent;
import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingState;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.interfaces.DualPanel;
import com.selbero.azimov.interfaces.DualPanelHost;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.container.FragmentContainer;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.YoutubeUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;

/**
 * Meta class for managing dual panel phone/tablets
 */
public class DualPanelController implements DualPanel, FragmentManager.OnBackStackChangedListener {

    /**
     * Tag used for the debug log written when a path is opened.
     */
    private static final String TAG = DualPanelController.class.toString();

    // Info about what state mode the view is in
    private enum ViewMode {
        /**
         * Dual means master and slave panels share the screen, which needs a tablet in landscape
         * with dual pane enabled on the host.
         */
        dual,
        single
    }


    // The currently manage content panel
    private DualPanelHost content;

    // The fragment manager for this controller
    private FragmentManager fragmentManager;

    // Variable for handling the current view mode
    private ViewMode viewMode = ViewMode.single;


    /**
     * Create the controller
     *
     * @param panel     the panel for the controller
     * @param fragments the content panel
     */
    public DualPanelController(DualPanelHost panel, FragmentManager fragments) {
        // The host must be set before updateMode, which reads it to pick the view mode.
        this.content = panel;
        this.fragmentManager = fragments;

        // The mode is fixed once here and never recomputed by this class, so a rotation only takes
        // effect through a new controller.
        updateMode();
    }

    /**
     * Observer generator for the default item in the selections
     *
     * @param navigationSections the nav sections
     * @return the observable
     * @throws Exception wrapped checkeds
     */
    private static MaybeSource<NavMenuItem> observeDefault(NavigationSections navigationSections) throws Exception {
        return navigationSections.observeDefaultItem();
    }

    /**
     * Generalized on path event -- called whenever a path is intercepted from any controller
     *
     * @param path  the path for interception
     * @param state the state of the interception
     * @return the mapped object
     */
    private Unit onPathEvent(FragmentContainer path, RoutingContext state) {
        // The fragment to show
        Fragment fragment;

        // Try to figure out the fragment
        if (state.getState() == RoutingState.Succeeded.INSTANCE) {
            // A successful route carries its fragment in the "fragment" entry of the routing data;
            // any other state falls back to the container's own fragment.
            fragment = (Fragment) state.getData().get("fragment");
        } else {
            fragment = path.getFragment();
        }

        // Check the fragment
        if (fragment != null) {
            final Fragment target = fragment;
            // Routing may call back off the main thread, so the fragment transaction is posted to
            // the main thread.
            Util.runOnMainThread(() -> DualPanelController.this.showAsMaster(target));
        }

        // Nothing to return
        return null;
    }

    /**
     * Create the path from the menu item
     *
     * @param navMenuItem the nav menu item for the path
     * @return the path to resolve
     * @throws Exception bound for throwables
     */
    private static FragmentContainer createPath(NavMenuItem navMenuItem) throws Exception {
        return new FragmentContainer(new Nav(navMenuItem.getUri()));
    }

    /**
     * Show default master page
     *
     * @param fragment the fragment
     * @param id       the id of the frame
     */
    private void showFragment(final Fragment fragment, final int id, boolean trim) {
        // Place the fragment on the panel
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Set transition
        ft.replace(id, fragment, "");

        // Add to the back stack if requested
        if (trim) {
            // Passing a null name adds this transaction to the back stack, so one back press
            // undoes the replace.
            ft.addToBackStack(null);
        }

        // Commit the transaction
        commit(ft);
    }

    /**
     * Check the title
     *
     * @param left  the left panel for the title
     * @param right the right panel to check
     */
    private void postTitleUpdate(final Fragment left,
                                 final Fragment right) {
        // The title is read on a pool thread and then posted back to the main thread by
        // updateTitle.
        ThreadPools.getDefault().execute(() -> updateTitle(left, right));

    }

    /**
     * Update the given fragment with its proper role
     *
     * @param fragment the fragment
     * @param role     the role to use
     */
    private void setPanelRole(final Fragment fragment, final ScreenMode role) {
        // Fragments that are not a BackHandler have no screen mode and are left unchanged.
        if (fragment instanceof BackHandler) {
            // Set the screen mode
            ((BackHandler) fragment).setScreenMode(role);
        }
    }

    /**
     * Put the side into its proper configuration
     *
     * @param fragment the fragment
     * @param side     the side
     */
    private void putSide(final Fragment fragment, final String side) {
        // Get the extra bundle
        Bundle bundle = fragment.getArguments();
        // An existing arguments bundle is reused so values already placed on the fragment are kept
        // alongside "side".
        bundle = bundle != null ? bundle : new Bundle();

        // Put the side
        bundle.putString("side", side);

        // Set the bundle on the fragment
        fragment.setArguments(bundle);
    }

    /**
     * Commit the transaction state
     *
     * @param ft the fragment transaction for commit
     */
    private void commit(FragmentTransaction ft) {
        // Commit it.
        ft.commit();
    }

    /**
     * Track the current path, if any
     */
    private void trackPath(final Nav path) {

        // Check the path
        if (path != null && path.isAnalyticsEnabled()) {
            // This repeats the check just above and is always true here.
            if (path.isAnalyticsEnabled()) {
                // The label lookup and the analytics call run on the secondary pool to keep them
                // off the caller's thread.
                ThreadPools.getSecondary().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Get the label
                        final String label = path.getPageLabel();

                        // Make a new analytics event and track it
                        ProductBase.getInstance().getAnalytics().track(new ScreenViewEvent(label));
                    }
                });

            }
        }
    }

    /**
     * Get the current path
     *
     * @return the path
     */
    private Nav getCurrentPath() {

        // The path
        Nav path = null;

        // The current fragment
        if (isDualPane() && content.isSlaveShown()) {

            // Get the slave fragment
            Fragment rightFragment = content.getPanelFragment(PanelSide.right);

            // Check handler
            if (rightFragment instanceof BackHandler) {
                // Set the path
                path = ((BackHandler) rightFragment).getNavigation();
            }
        }

        // Try to get the left if possible
        if (path == null) {
            // The left panel
            Fragment leftFragment = content.getPanelFragment(PanelSide.left);

            // Check handler
            if (leftFragment instanceof BackHandler) {
                // Set the path
                path = ((BackHandler) leftFragment).getNavigation();
            }
        }

        // Return the path
        return path;

    }

    /**
     * Show the proposed fragment as the master panel
     *
     * @param fragment the fragment
     */
    private void showMaster(Fragment fragment) {

        // Put the side
        putSide(fragment, "master");

        // Place the fragment on the panel
        showFragment(fragment, R.id.frame_master, false);

        // Post a title check
        postTitleUpdate(fragment, null);

        // Set the path
        if (this.content != null) {
            // Master pages have no navigation object, so only the fragment's class name is passed.
            this.content.setPathTitle(null, fragment.getClass().getSimpleName());
        }
    }

    /**
     * Update the title of the panel
     *
     * @param left  the left panel for the title
     * @param right the right panel for the title
     */
    private void updateTitle(final Fragment left, final Fragment right) {

        // Holder
        CharSequence holder = "";

        // See if we can extract a title from the fragment
        if (left != null && left instanceof BackHandler) {

            // Extract the title
            holder = ((BackHandler) left).getTitle();

        } else if (right instanceof BackHandler) {

            // Extract the title
            holder = ((BackHandler) right).getTitle();

        }

        // The title
        final CharSequence title = holder;

        // Need to update the title
        Util.runOnMainThread(new Runnable() {
            // The host title is only changed on the main thread.
            @Override
            public void run() {
                content.setTitle(title);
            }
        });
    }

    /**
     * Open the proposed path if possible
     *
     * @param path the path to open
     */
    private void openPath(FragmentContainer path) {
        // The context
        Context context = Controller.getContext();

        // Get the navigator
        Nav actionNav = path.getNavigation();
        // The path must have a navigation object; a null one fails here with a
        // NullPointerException.
        Logger.debug(TAG, "Opening path " + actionNav.toString());

        // Check YouTube
        boolean launchedYoutube = YoutubeUtils.launchYoutubeVideo(content.getActivity(), actionNav.getTargetUrl());

        // Do nothing if we launch YouTube
        if (launchedYoutube) {

            // Do nothing
            return;
        }

        // First see if we should launch an activity
        if (actionNav.isActivity()) {

            // Load the class
            Class<?> clazz = Util.loadClass(actionNav.getClassName());
            // An unknown class name gives null and the path is dropped without any message.
            if (clazz != null) {

                // Create the intent
                Intent i = new Intent(context, clazz);
                // The application context is not an Activity, so a new task flag is needed to
                // start an activity from it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Open it
                context.startActivity(i);
            }

        } else {

            // Use proper panel
            switch (path.getFragmentType()) {
                // Master and independent paths both open in a new DualPanelActivity rather than
                // replacing the current master.
                case MASTER:
                case INDEPENDENT:
                    // Start a dual panel
                    startDualPanel(path);
                    break;
                // A slave path may still end up in a new activity if the screen cannot show a
                // second panel.
                case SLAVE:
                    // Show a slave panel
                    showSlave(path);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unregister for events
     */
    private void unregisterEvents() {
        // Unregistering twice, or before registering, throws IllegalArgumentException, which is
        // ignored here.
        try {
            EventHub.unregister(this);
        } catch (IllegalArgumentException e) {
            // Just don't stop
        }
    }

    /**
     * Show the fragment as the master panel
     *
     * @param fragment it
     */
    private void showAsMaster(Fragment fragment) {
        // Show the fragment
        showMaster(fragment);
    }

    /**
     * Show the proposed fragment as the slave panel
     *
     * @param path the fragment navigation
     */
    private void showSlave(FragmentContainer path) {

        // See if we're out of the view mode or not
        Fragment leftFragment = content.getPanelFragment(PanelSide.left);

        // Check if we can show a slave
        boolean canShowSlave = true;

        // Check the screen configuration mode and see if we can show a slave or not
        if (leftFragment instanceof BackHandler) {

            // Check the mode -- only break configuration if it's not in a slave mode
            canShowSlave = ((BackHandler) leftFragment).getScreenMode() != ScreenMode.SLAVE;

        }

        // Slave
        if (!canShowSlave || !isDualPane()) {

            // Open it in a new dual panel instead
            startDualPanel(path);
            // In single-pane mode, or when the left panel is already a slave, the target opens in
            // a new screen instead.
            return;
        }

        // Get the fragment
        Fragment fragment = path.getFragment();

        // Mark the right
        putSide(fragment, "slave");

        // See if this is an existing slave or not
        boolean isSlaving = content.isSlaveShown();

        // See if we're already in slave mode based on our target
        showFragment(fragment, R.id.frame_slave,
                isSlaving && path.isVisible());

        // Try and lock the left panel
        content.setLeftPanelLocked(true);

        // Set the path
        content.setPathTitle(path.getNavigation(), fragment.getClass().getSimpleName());

        // Check to see if we can update the slave listener or not
        if (!isSlaving) {

            // Set the fragment modes
            setPanelRole(fragment, ScreenMode.SLAVE);
            // Roles are only set the first time a slave appears, so later slave replacements keep
            // the roles already assigned.
            setPanelRole(fragmentManager.findFragmentById(R.id.frame_master), ScreenMode.MASTER);
        }

        // See if we can track the slave
        if (!isSlaving && fragment instanceof BackHandler) {

            // Track the navigator
            trackPath(((BackHandler) fragment).getNavigation());
        }

    }

    /**
     * Start a dual panel on the tablet
     *
     * @param path the tree
     */
    private void startDualPanel(FragmentContainer path) {
        // Announce that we're transitioning
        content.setTransitioning(true);

        // Get the activity
        Activity activity = content.getActivity();

        // The nav
        Nav view = path.getNavigation();

        // Check type
        boolean isMenu = view.getMenuId() > 0;

        // Create the intent
        Intent i = new Intent(activity, DualPanelActivity.class);

        // Put the navigation uri
        i.putExtra("navigation", view.toUri());
        // A menu id greater than zero marks the path as a menu item.
        i.putExtra("menu_item_serial", view.getMenuId());

        // Get the last path
        FragmentContainer last = content.getLastPath();

        // Path
        Nav lastPath = last != null ? last.getNavigation() : null;

        // Check the last path -- a menu item opened from outside a menu starts a fresh task
        if (isMenu && (lastPath == null || (lastPath.getMenuId() < 0))) {
            // Start in a fresh task
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Keep the activity out of the history unless it should be retained
        if (!path.isRetained()) {
            // Add the no history flag
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }

        // Launch it
        activity.startActivity(i);

        // Unregister
        unregisterEvents();
    }

    /**
     * See if left panel is locked
     *
     * @return if left locked
     */
    private boolean isLeftPanelLocked() {
        // Get the left fragment
        Fragment newFragment = content.getPanelFragment(PanelSide.left);

        // See if we can determine if it's locked or not
        boolean isLocked = false;
        // A left fragment with active listeners counts as locked, and that consumes the back
        // press.
        if (newFragment instanceof BackHandler) {
            isLocked = ((BackHandler) newFragment).hasActiveListeners();
        }

        // Return if it is locked but doesn't impose any locks on other actions
        return isLocked;
    }

    /**
     * Load the first navigation point for this screen
     *
     * @param container the container that we're loading
     */
    private void loadPath(FragmentContainer container) throws Exception {
        // Get the navigation
        Nav nav = container.getNavigation() != null ? container.getNavigation() : new Nav("");

        // Map
        Map<String, WeakReference<Activity>> injectors = new HashMap<>();

        // Get the activity
        Activity activity = content.getHostActivity();

        // Put a weak ref
        injectors.put("currentActivity", new WeakReference<>(activity));

        // Resolve nav
        ProductBase.getInstance()
                .getComponent(RouterComponent.class)
                .routeUrl(nav.toUriString(true), injectors,
                        // Fire the on path event
                        routingContext -> onPathEvent(container, routingContext)
                );

    }

    /**
     * See if the right panel should be collapsed -- only the case if the slave is visible
     * and if there's not some listeners attached
     *
     * @return if collapsing should prevent a back stack from prevent forward process
     */
    private boolean collapseRightPanel() {
        // Get the right fragment
        Fragment newFragment = content.getPanelFragment(PanelSide.right);

        // Check if we can determine if it's locked or not
        boolean isLocked = false;

        // Check type
        if (newFragment instanceof BackHandler) {
            // Get the locked
            isLocked = ((BackHandler) newFragment).hasActiveListeners();

            // Run through the stack
            if (!isLocked && content.isSlaveShown()) {

                // See if we can fall back or not
                boolean canFallback = fragmentManager.getBackStackEntryCount() == 0;

                // Check to see if we should collapse the stack
                if (canFallback) {
                    // Unlock it
                    content.setLeftPanelLocked(false);

                    // Set left back to normal independent mode
                    setPanelRole(fragmentManager.findFragmentById(R.id.frame_master),
                            ScreenMode.INDEPENDENT);

                    // Set as locked
                    isLocked = true;
                }
            }
        }

        // Return if it is locked but doesn't impose any locks on other actions
        return isLocked;

    }

    /**
     * Update the view mode status
     */
    private void updateMode() {

        // See if we can use landscape or not
        boolean isLandscape = content.isDualPaneEnabled() && Util.isTabletLandscape();

        // Switch landscape mode
        viewMode = isLandscape ? ViewMode.dual : ViewMode.single;

    }

    /**
     * Get the path for the controller
     *
     * @return the provider of the nav
     */
    private Single<FragmentContainer> getPathSingle() {

        // Get the last path
        FragmentContainer last = content.getLastPath();

        // Check the last path
        if (last == null) {

            // With no last path, the default menu item is routed; if there is none, an empty
            // navigation is used so loading still goes ahead.
            return ProductBase.getInstance()
                    .getComponent(NavigationComponent.class)
                    .getNavigationUseCase()
                    .firstElement()
                    .flatMap((Function<NavigationSections, MaybeSource<NavMenuItem>>) DualPanelController::observeDefault)
                    .map(DualPanelController::createPath)
                    .toSingle(new FragmentContainer(new Nav("")));
        } else {
            // An existing last path is reused without waiting on the navigation sections.
            return Single.just(last);
        }

    }

    /**
     * Load the initial path
     */
    @SuppressLint("CheckResult")
    private void loadInitialPath() {
        // Get the path
        getPathSingle()
                .subscribeOn(Schedulers.computation())
                .subscribe((Consumer<FragmentContainer>) container -> {
                    // Load the path
                    loadPath(container);
                });
    }

    /**
     * Creation work is left to onPostCreate, where a saved state can be checked.
     */
    @Override
    public void onCreate(Bundle bundle) {
    }

    /**
     * This controller keeps no state of its own to save.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    /**
     * Nothing is restored here; onPostCreate rebuilds the lock from the fragment back stack.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
    }

    /**
     * On a restore, the fragments come back from the fragment manager, so only the lock is
     * rebuilt; a fresh start loads the initial path.
     */
    @Override
    public void onPostCreate(Bundle bundle) {
        // A non-empty back stack in dual mode means a slave was shown, so the left panel stays
        // locked.
        if (bundle != null) {
            // See if we can auto-lockdown
            if (isDualPane() && fragmentManager.getBackStackEntryCount() > 0) {
                content.setLeftPanelLocked(true);
            }
        } else {

            // Load the path
            loadInitialPath();
        }
    }

    /**
     * No work on start.
     */
    @Override
    public void onStart() {
    }

    /**
     * No work on stop.
     */
    @Override
    public void onStop() {
    }

    /**
     * Registering, tracking and the back stack listener are paired with the calls in onPause.
     */
    @Override
    public void onResume() {
        // Register
        EventHub.register(this);

        // Track the path
        trackPath(getCurrentPath());

        // Try to get callback
        fragmentManager.addOnBackStackChangedListener(this);
    }

    /**
     * These undo the registrations made in onResume, so events do not arrive while paused.
     */
    @Override
    public void onPause() {
        // De-register events
        unregisterEvents();

        // Stop listening to back stack changes
        fragmentManager.removeOnBackStackChangedListener(this);
    }

    /**
     * Nothing is held that could be freed on low memory.
     */
    @Override
    public void onLowMemory() {
    }

    /**
     * Event and back stack listeners are already removed in onPause.
     */
    @Override
    public void onDestroy() {
    }

    /**
     * The result may arrive while unregistered, so events are registered again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Register us again
        EventHub.register(this);
    }

    /**
     * Returns true when the back press was consumed here.
     */
    @Override
    public boolean onBackPressed() {

        // Holder
        boolean prevent = false;

        // In dual mode the right panel is collapsed; in single mode one back stack entry is
        // popped.
        if (isDualPane()) {

            // Check to see if we should fall back on the left pane or not -- we need to check the
            // proper configuration to see if our left pane is "locked" or not (in the case of search)
            prevent = collapseRightPanel();

            // Track if not showing the slave
            if (prevent && !content.isSlaveShown()) {
                // Try to track the current path
                trackPath(getCurrentPath());
            }
        } else {

            // Fall back
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // Pop only the top entry, which consumes the back press.
                fragmentManager.popBackStack();
                prevent = true;
            }
        }

        // Check the left
        if (!prevent) {
            // A locked left panel can still consume the back press even when nothing else did.
            prevent = isLeftPanelLocked();
        }

        // Return the prevention status
        return prevent;
    }

    /**
     * Fixed by updateMode, which runs only in the constructor.
     */
    @Override
    public boolean isDualPane() {

        // Return if we're in dual panel mode
        return viewMode.equals(ViewMode.dual);
    }


    /**
     * Any detail panel is cleared before the fragment replaces the master, which is not added to
     * the back stack.
     */
    @Override
    public void navigate(Fragment fragment) {
        // Clear the detail view
        content.clearDetail();

        // Show this particular fragment now as the master view
        showMaster(fragment);
    }

    /**
     * The detail panel is cleared before routing, even when the path opens another activity.
     */
    @Override
    public void navigate(FragmentContainer container) {
        // Clear the fragment
        content.clearDetail();

        // Open the fragment
        openPath(container);
    }

    /**
     * Each push or pop changes the visible screen, so a screen view is tracked again.
     */
    @Override
    public void onBackStackChanged() {

        // Track the current path again
        trackPath(getCurrentPath());
    }

}
