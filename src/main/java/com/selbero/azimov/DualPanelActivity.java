/*
 * Acts as the host that DualPanelController and MenuDrawer drive, forwarding lifecycle,
 * saved-state, configuration, result and back callbacks to them in a fixed order. Navigation
 * arrives two ways. One is the intent's "navigation" extra, read at creation and in onNewIntent.
 * The other is a FragmentContainer posted on the bus while the activity is registered between
 * onStart and onStop. Both end in onPathEvent, which hands the path to the controller and then to
 * the drawer. lastPath backs getNavigation and getLastPath, and the transitioning flag drops paths
 * until the next onResume.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.DualPanelHost;
import com.selbero.azimov.menu.ActivityLifecycle;
import com.selbero.azimov.menu.DialogController;
import com.selbero.azimov.menu.DrawerHost;
import com.selbero.azimov.menu.DualPanelController;
import com.selbero.azimov.menu.MenuDrawer;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.ScreenHelper;
import com.selbero.azimov.navigation.container.FragmentContainer;
import com.selbero.azimov.util.Util;
import com.squareup.otto.Subscribe;

/**
 * The main screen: the drawer menu (MenuDrawer) beside a master panel (R.id.frame_master) and, on
 * dual pane tablets, a detail panel (R.id.frame_slave). The Loader opens it; the
 * {@link DualPanelController} loads the default menu item (or the path of the "navigation"
 * extra) and places each path's fragment. Every {@link FragmentContainer} posted on the event
 * bus (ActionDispatcher) is shown here.
 */
public class DualPanelActivity extends BaseActivity implements DualPanelHost, DrawerHost.Callback {

    /**
     * The navigation state the drawer reads the current path from.
     */
    public interface NavigationState {
        Nav getCurrentNav();
    }

    /**
     * Assigned in onCreate, so anything running earlier sees null; isDualPanel checks for that.
     */
    private DualPanelController panelController;
    private DrawerHost drawer;
    private final DialogController dialogs = new DialogController(this);
    private final ActivityLifecycle lifecycle = new ActivityLifecycle(this);
    /**
     * Seeded from the intent in onCreate and afterwards replaced only by paths that carry a
     * navigation.
     */
    private FragmentContainer lastPath;
    private boolean leftPanelLocked;
    /**
     * Set by the controller through setTransitioning and cleared on every onResume. While it is
     * true, onPathEvent ignores every path.
     */
    private boolean transitioning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dual_panel);

        // Read before the controller exists, so getLastPath already returns the intent's path when
        // the controller's onCreate runs below.
        lastPath = pathFromIntent(getIntent());

        panelController = new DualPanelController(this, getSupportFragmentManager());
        MenuDrawer menuDrawer = new MenuDrawer(this);
        menuDrawer.setCallback(this);
        // The drawer is built and given this activity as its callback before any onCreate is
        // forwarded to it.
        drawer = menuDrawer;

        // The same saved bundle goes to the drawer, then the controller, then the lifecycle
        // helper, in that order.
        drawer.onCreate(savedInstanceState);
        panelController.onCreate(savedInstanceState);
        lifecycle.onCreate(savedInstanceState);
    }

    /**
     * @return the path named by the intent's "navigation" extra (and its menu item), or null
     */
    private static FragmentContainer pathFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getParcelableExtra("navigation");
        if (uri == null) {
            return null;
        }
        Nav nav = new Nav(uri);
        // A missing extra reads as 0. Only positive ids are applied, so zero or negative values
        // leave the navigation without a menu id.
        int menuId = intent.getIntExtra("menu_item_serial", 0);
        if (menuId > 0) {
            nav.setMenuId(menuId);
        }
        return new FragmentContainer(nav);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        panelController.onPostCreate(savedInstanceState);
        drawer.onDrawerToggleSync();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls, including the action check in
        // onStart, see the new one.
        setIntent(intent);
        FragmentContainer path = pathFromIntent(intent);
        if (path != null) {
            // Goes through onPathEvent like a bus event, so a path arriving during a transition is
            // dropped and lastPath keeps its old value.
            onPathEvent(path);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so paths posted while the activity is stopped never reach
        // onPathEvent.
        EventHub.register(this);
        // the drawer registers itself on the bus when it is built, and unregisters in onDestroy
        panelController.onStart();
        lifecycle.onStart();
        // Clearing the action makes this check pass once per launching intent. Later restarts of
        // the same activity therefore do not track APP_OPEN again.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            // the Loader opened the app on this screen (other screens open without the action);
            // the user data sync above has loaded the game's actions
            getIntent().setAction(null);
            GameApi.getInstance().track(GameActionType.APP_OPEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the resume calls are forwarded, so paths posted from them are accepted.
        transitioning = false;
        drawer.onResume();
        panelController.onResume();
        dialogs.onStart();
        lifecycle.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // MenuDrawer.onPause re-attaches what its onStop removed
        drawer.onPause();
    }

    @Override
    protected void onPause() {
        dialogs.onDestroy();
        panelController.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        panelController.onStop();
        drawer.onStop();
        // Unregistered before super.onStop, mirroring onStart, where registration comes after
        // super.onStart.
        EventHub.unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        panelController.onDestroy();
        drawer.onDestroy();
        lifecycle.onDetach();
        // The drawer's finish step runs only when the activity is truly going away, not when it is
        // destroyed for recreation.
        if (isFinishing()) {
            drawer.onFinish();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The drawer and controller save into the same bundle, and restore reads it in the same
        // order.
        drawer.onSaveState(outState);
        panelController.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        drawer.onRestoreState(savedInstanceState);
        panelController.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawer.onConfigChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        panelController.onLowMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        panelController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer sees menu items first; only items it does not consume reach the superclass.
        return drawer.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The drawer gets the first chance, then the controller. The default back handling runs
        // only when both return false.
        if (drawer.onBackPressed() || panelController.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * A screen placed in this activity's master panel offers the right drawer its content (the
     * schedule its filter), as a path posted here does.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The null check covers fragments attached before onCreate has built the drawer. Only the
        // master panel's fragment is offered, wrapped without a navigation.
        if (drawer != null && fragment.getId() == R.id.frame_master) {
            drawer.onContentEvent(new FragmentContainer(fragment, null));
        }
    }

    /**
     * Shows a path posted on the event bus.
     */
    @Subscribe
    public void onPathEvent(FragmentContainer path) {
        // Null paths and paths arriving during a transition are dropped entirely: neither the
        // controller nor the drawer sees them.
        if (path == null || transitioning) {
            return;
        }
        // Paths without a navigation still reach the controller and the drawer, but they do not
        // replace lastPath.
        if (path.getNavigation() != null) {
            lastPath = path;
        }
        // The controller is given the path before the drawer is told of it.
        panelController.navigate(path);
        drawer.onContentEvent(path);
    }

    // ------------------------------------------------------------------ DrawerHost.Callback

    @Override
    public void onDrawerClosed() {
        invalidateOptionsMenu();
    }

    // ------------------------------------------------------------------ used by the drawer and fragments

    /**
     * @return the navigation state: the current path's navigation
     */
    public NavigationState getNavigation() {
        // The lambda reads lastPath on every call, so one returned state follows later
        // navigations. It yields null before any path is known.
        return () -> lastPath != null ? lastPath.getNavigation() : null;
    }

    public boolean isDualPanel() {
        // False until onCreate has built the controller.
        return panelController != null && panelController.isDualPane();
    }

    public boolean isSinglePanel() {
        return !isDualPanel();
    }

    public void setActionBarIcon(int iconRes) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setIcon(iconRes);
        }
    }

    /**
     * Lets a screen with a header image show through the action bar.
     */
    public void applyTransparentActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    // ------------------------------------------------------------------ DualPanelHost

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public Fragment getPanelFragment(PanelSide side) {
        return getSupportFragmentManager().findFragmentById(
                side == PanelSide.right ? R.id.frame_slave : R.id.frame_master);
    }

    @Override
    public boolean isSlaveShown() {
        // True only when the layout shows the slave frame and a fragment is actually placed in it.
        return Util.isSlaveVisible(this) && getPanelFragment(PanelSide.right) != null;
    }

    @Override
    public boolean isDualPaneEnabled() {
        return Util.isDualPane(this);
    }

    /**
     * A locked left panel keeps its master while the detail panel shows beside it; unlocking
     * collapses the detail panel.
     */
    @Override
    public void setLeftPanelLocked(boolean locked) {
        leftPanelLocked = locked;
        View slave = findViewById(R.id.frame_slave);
        // Visibility changes only on dual-pane layouts where the frame exists. On single-pane
        // layouts, only the flag is stored.
        if (slave != null && isDualPaneEnabled()) {
            slave.setVisibility(locked ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isLeftPanelLocked() {
        return leftPanelLocked;
    }

    @Override
    public void setTransitioning(boolean transitioning) {
        this.transitioning = transitioning;
    }

    @Override
    public void setPathTitle(Nav nav, String tag) {
        // A null navigation or an empty screen title leaves the current title as it is. Unlike
        // ActionBarHelper, only the activity title is set here.
        if (nav == null) {
            return;
        }
        String title = ScreenHelper.getInstance().getTitle(nav);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    public FragmentContainer getLastPath() {
        return lastPath;
    }

    /**
     * Removes the detail panel's fragment and collapses the panel.
     */
    @Override
    public void clearDetail() {
        Fragment detail = getPanelFragment(PanelSide.right);
        // The removal is skipped once state has been saved, so the fragment can stay attached. The
        // panel below is hidden in either case.
        if (detail != null && !getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().beginTransaction().remove(detail).commitAllowingStateLoss();
        }
        View slave = findViewById(R.id.frame_slave);
        if (slave != null) {
            slave.setVisibility(View.GONE);
        }
    }
}
