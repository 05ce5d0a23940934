/*
 * Drives the two drawers of a DualPanelActivity. The left drawer holds the navigation menu, a
 * NavMenuView fed by a NavMenuItemPresenter. The right drawer holds a fragment that the current
 * content offers through BackHandler.getDrawerFragment, starts locked closed and is unlocked only
 * while such a fragment is shown; every back-stack change relocks it and checks the content again.
 * An ActionBarDrawerToggle switches the action bar between an open look (custom logo view, GIF
 * playing) and the normal look when a drawer settles. PanelCommand events from the bus open, close
 * or toggle either drawer, and back presses close whichever drawer is visible.
 */
package com.selbero.azimov.menu;


import com.selbero.azimov.R;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pritelor.config.AppConfig;
import com.pritelor.config.InfoConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.menu.drawer.NavMenuItemPresenter;
import com.pritelor.core.menu.drawer.NavMenuView;
import com.pritelor.core.navigation.NavigationComponent;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.menu.DrawerHost;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.filter.PanelCommand;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.multievent.MultiEventLauncher;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.container.FragmentContainer;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ImageUtils.ImageLoader;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.squareup.otto.Subscribe;

@SuppressLint("RtlHardcoded")
public class MenuDrawer implements DrawerHost {

	/**
	 * Activity
	 */
	private DualPanelActivity activity;

	/**
	 * The host callback
	 */
	private DrawerHost.Callback callback;

	/**
	 * The drawer layout
	 */
	private DrawerLayout drawerLayout;

	/**
	 * Set only when the side-menu animation is enabled and the view exists, so every use checks it
	 * for null first.
	 */
	private GifImageView animationView;

	/**
	 * The drawer toggle for opening the left menu
	 */
	private ActionBarDrawerToggle drawerToggle;

	/**
	 * The adapter for the menu
	 */
	private NavMenuView menuAdapter;

	/**
	 * Created once in the constructor; onStop detaches it and onPause attaches it again to the
	 * same menuAdapter.
	 */
	private final NavMenuItemPresenter presenter;

	private ViewGroup leftDrawer;

	/**
	 * @param host the activity
	 */
	public MenuDrawer(DualPanelActivity host) {
		activity = host;
		drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

		final ActionBar bar = activity.getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setHomeButtonEnabled(true);
		}

		drawerLayout.addDrawerListener(drawerToggle);
		leftDrawer = (ViewGroup) activity.findViewById(R.id.left_drawer);
		// Every back-stack change runs openDefaultContent again, so the right drawer follows
		// whichever fragment is now the current panel.
		activity.getSupportFragmentManager().addOnBackStackChangedListener(this::openDefaultContent);


		final Nav nav = host.getNavigation().getCurrentNav();
		final NavigationComponent navigation = ProductBase.getInstance().getComponent(NavigationComponent.class);
		menuAdapter = new NavMenuView(navigation, activity, leftDrawer);
		presenter = new NavMenuItemPresenter(navigation, nav);
		presenter.attach(menuAdapter);
		// The drawer layout may not be laid out yet, so the lock is queued on the view instead of
		// being applied immediately.
		scheduleDrawerSetup();
		BusProvider.register(this);
		// The toggle must exist before onConfigChanged, onDrawerToggleSync or
		// onOptionsItemSelected run, since all three use it without a null check.
		createDrawerToggle();

		refreshMenu();
		setupBackground();
		inflateOpenActionBar(bar);
		setupSearchButton();

		// Posted so the check runs after the layout has restored its drawer state; a left drawer
		// that is already open then gets the open action bar look at once.
		drawerLayout.post(() -> openDrawerIfNeeded());

		setupAdBanner();
		setupAnimation();
	}

	private void openMultiEvent(View view) {
		new MultiEventLauncher(activity).openMainOrPending();
	}
	
	/**
	 * The custom view fills the bar and is anchored left. It stays hidden until showOpenActionBar
	 * turns on custom display.
	 */
	private void inflateOpenActionBar(final ActionBar actionBar) {
		if (actionBar != null) {
			final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
					Gravity.LEFT);
			actionBar.setCustomView(LayoutInflater.from(activity).inflate(
					R.layout.actionbar_open, null), params);
		}
	}

	/**
	 * Show the right drawer content
	 *
	 * @param fragment the content
	 */
	private void showRightDrawerContent(
			final Fragment fragment) {
		// A fragment that is not a BackHandler leaves the right drawer as it is. A BackHandler
		// with no drawer fragment has any old "right_drawer" fragment removed, and the drawer
		// stays locked.
		if (fragment instanceof BackHandler) {
			final Fragment content = ((BackHandler) fragment)
					.getDrawerFragment();
			if (content != null) {
				final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.right_drawer, content,
						"right_drawer");
				transaction.commit();
				// openDefaultContent posts its lock first and posted runnables run in order, so
				// this later unlock wins and the drawer ends up usable.
				drawerLayout.post(() -> unlockDrawer());
			} else {
				final Fragment existing = activity
						.getSupportFragmentManager().findFragmentByTag("right_drawer");
				if (existing != null) {
					activity
							.getSupportFragmentManager()
							.beginTransaction()
							.remove(existing)
							.commit();
				}
			}
		}
	}

	/**
	 * @param request the request containing the action
	 */
	private void applyDrawerRequest(final PanelCommand request) {
		// Runs, posted, after the open or close call: animate true locks that panel closed, false
		// unlocks it.
		if (request.animate) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, request.panel);
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, request.panel);
		}
	}

	/**
	 * Populate cell with profile information
	 *
	 */
	private void populateProfileRow(final int textColor) {
		final View pidRow = activity.findViewById(R.id.row_menudrawer_pid);
		// The profile row is filled only in multi-event picker mode; otherwise it keeps its layout
		// defaults and gets no click listener.
		if (AppConfig.isMultiDbPicker()) {
			pidRow.setVisibility(View.VISIBLE);
			pidRow.setOnClickListener(view -> this.openMultiEvent(view));

			final Drawable homeIcon = ThemeLookup.getDrawableResource(activity,R.drawable.menudrawer_home_icon);
			((ImageView) pidRow
					.findViewById(R.id.menudrawer_home_icon)).setImageDrawable(homeIcon);
			((TextView) pidRow
					.findViewById(R.id.menudrawer_pid)).setTextColor(textColor);

			// set divider
			final Drawable divider = ThemeLookup.DrawableBuilder
					.create(activity).withResId(R.color.menudrawer_divider)
					.getDrawable();
			ResourceHelper.setBackground(pidRow.findViewById(R.id.divider),
					divider);

			final Drawable pidPlaceholder = ThemeLookup.DrawableBuilder
					.create(activity).withResId(R.drawable.placeholder_generic)
					.getDrawable();
			final ImageView icon = (ImageView) pidRow
					.findViewById(R.id.menudrawer_pid_icon);
			if (AppConfig.isShowSideMenuPidIcon()) {
				// The thumbnail is looked up in the pid cache by the current database name and the
				// picture_thumb field, with the generic placeholder shown until it loads.
				ImageLoader
						.load(
								icon,
								CachePidTable
										.getInstance(activity)
										.getStringFromPid(
												StorageManager.getDbName(),
												"picture_thumb"))
						.placeholder(pidPlaceholder).start();
			} else {
				icon.setVisibility(View.GONE);
			}

			((TextView) pidRow.findViewById(R.id.menudrawer_pid))
					.setText(InfoConfig.eventName());
			final Drawable pidBg = ThemeLookup.DrawableBuilder
					.create(activity).withKey("menudrawer_pid_bg").withResId(R.color.menudrawer_pid_bg).getDrawable();

			ResourceHelper.setBackground(pidRow, pidBg);
		}
	}

	private static void openSearch(View view) {
		ActionDispatcher.post(new Nav("/search"));
	}

	private void setupSearchButton() {
		if (AppConfig.isShowSideMenuSearch()) {
			final ImageView searchButton = (ImageView) activity.findViewById(R.id.iv_search);
			if (searchButton != null) {
				final Drawable customBackground = ThemeLookup.getDrawable("side_menu_search", true);
				if (customBackground != null) {
					searchButton.setImageDrawable(customBackground);
				}
				searchButton.setVisibility(View.VISIBLE);
				searchButton.setOnClickListener(view -> openSearch(view));
			}
		}
	}

	private void setupAdBanner() {
		if (AppConfig.isHasSideMenuAd()) {
			final ImageView adView = (ImageView) activity.findViewById(R.id.img_ad);
			if (adView != null) {
				adView.setImageResource(R.drawable.side_menu_ad);
				adView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setupAnimation() {
		if (AppConfig.isShowSideMenuAnimation()) {
			this.animationView = (GifImageView) activity.findViewById(R.id.giv_animation);
			if (this.animationView != null){
				try {
					final GifDrawable gifDrawable = new GifDrawable(activity.getResources(), R.drawable.side_menu_animation);
					// Loop count 0 lets it loop without end once played. Seeking to frame 0 and
					// stopping leaves the first frame on screen until a drawer opens.
					gifDrawable.setLoopCount(0);
					gifDrawable.seekTo(0);
					gifDrawable.stop();
					this.animationView.setImageDrawable(gifDrawable);
				} catch (IOException e) {
					// If the GIF cannot be decoded, the same resource is set as a plain image. The
					// view then holds no GifDrawable, and the play and stop code skips it.
					this.animationView.setImageResource(R.drawable.side_menu_animation);
				}
				animationView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setupBackground(){
		final Drawable bg = ThemeLookup.DrawableBuilder.create(Controller.getAppContext()).withResId(R.color.menudrawer_bg).getDrawable();

		ResourceHelper.setBackground(this.leftDrawer, bg);
	}

	private void refreshMenu() {
		final int textColor = ThemeLookup.getColorResource(activity,
				R.color.menudrawer_pid_textColor);
		populateProfileRow(textColor);
		// The profile row is filled first; then the presenter subscribes and fills the adapter it
		// was attached to.
		presenter.subscribe();
	}

	/**
	 * Setup the drawer toggle
	 */
	private void createDrawerToggle() {
		drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout,
				R.string.open, R.string.close) {

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				showOpenActionBar();
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				// The keyboard is hidden only when the toggle handled the item, so a keyboard left
				// open by the content does not cover the drawer.
				boolean finished = super.onOptionsItemSelected(item);

				if (finished) {
					Util.hideKeyboard(activity, leftDrawer);
				}

				return finished;
			};

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View drawerView) {
				restoreActionBar();
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);
	}

	/**
	 * Restore the action bar once the drawer is closed
	 */
	private void restoreActionBar() {
		// get the action bar
		ActionBar actionBar = getActionBar();
		if (actionBar == null)
			return;

		Drawable bg = ThemeLookup.DrawableBuilder
				.create(activity.getApplicationContext())
				.withResId(R.drawable.actionbar_bg).getDrawable();
		actionBar.setBackgroundDrawable(bg);
		activity.setActionBarIcon(R.drawable.action_bar_icon);
		activity.supportInvalidateOptionsMenu();

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		// callback is called without a null check, so setCallback must run before any drawer
		// closes.
		callback.onDrawerClosed();

		if (AppConfig.isShowSideMenuAnimation()){
			if (animationView != null) {
				Drawable drawable = animationView.getDrawable();
				if (drawable instanceof GifDrawable) {
					final GifDrawable gifDrawable = (GifDrawable) drawable;
					// Rewinds and stops the GIF so that the next opening plays it from the first
					// frame.
					gifDrawable.setLoopCount(0);
					gifDrawable.seekTo(0);
					gifDrawable.stop();
				}
			}
		}
	}

	/**
	 * Show the open action bar
	 */
	private void showOpenActionBar() {
		// If the left drawer is open, an open right drawer is closed, so the menu does not sit
		// next to it. Otherwise the left drawer was just found closed, so closing it changes
		// nothing.
		int rightDrawerId = Gravity.RIGHT;
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			rightDrawerId = Gravity.RIGHT;
		} else {
			rightDrawerId = Gravity.LEFT;
		}

		if (drawerLayout.isDrawerOpen(rightDrawerId)) {
			drawerLayout.closeDrawer(rightDrawerId);
		}

		if (AppConfig.isShowSideMenuAnimation()) {
			if (animationView != null) {
				final Drawable drawable = animationView.getDrawable();
				if (drawable instanceof GifDrawable) {
					final GifDrawable gifDrawable = (GifDrawable) drawable;
					// reset restarts the GIF from its first frame, so it plays each time the
					// drawer opens.
					gifDrawable.reset();
				}
			}
		}
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// Both theme drawables are optional. Without actionbar_open_bg the current background
			// stays, and without actionbar_open_logo the regular action bar icon is used.
			Drawable bg = ThemeLookup.DrawableBuilder.ofName("actionbar_open_bg").getDrawable();
			if (bg != null) {
				actionBar.setBackgroundDrawable(bg);
			}

			Drawable logo = ThemeLookup.getDrawable("actionbar_open_logo", true);
			if (logo == null) {
				logo = ContextCompat.getDrawable(activity, R.drawable.action_bar_icon);
			}

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			ImageView imageView = (ImageView) actionBar.getCustomView()
					.findViewById(R.id.img_open);
			// Another screen may have replaced the custom view, leaving no img_open. In that case
			// the open layout is inflated again before the logo is set.
			if (imageView == null) {
				inflateOpenActionBar(actionBar);
				imageView = (ImageView) actionBar.getCustomView()
						.findViewById(R.id.img_open);
			}
			imageView.setImageDrawable(logo);
		}
		activity.supportInvalidateOptionsMenu();
	}

	/**
	 * Get the action bar
	 */
	private ActionBar getActionBar() {
		return activity.getSupportActionBar();
	}

	/**
	 * Lock the right drawer once the layout is ready
	 */
	private void scheduleDrawerSetup() {
		drawerLayout.post(() -> lockDrawerClosed());
	}

	/**
	 * Lock the drawer closed
	 */
	private void lockDrawerClosed() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.RIGHT);
	}

	/**
	 * Unlock the drawer
	 */
	private void unlockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
	}

	/**
	 * Show the open action bar if the drawer is open
	 */
	private void openDrawerIfNeeded() {
		// 3 is the value of Gravity.LEFT, so this checks the left menu drawer.
		if (drawerLayout.isDrawerOpen(3)) {
			showOpenActionBar();
		}
	}

	@Override
	public void onStop() {
		// Closes the menu and detaches the presenter and listeners so no menu updates or
		// back-stack callbacks arrive while the activity is stopped.
		drawerLayout.closeDrawer(Gravity.LEFT);
		presenter.detach();
		drawerLayout.removeDrawerListener(drawerToggle);
		activity.getSupportFragmentManager().removeOnBackStackChangedListener(this::openDefaultContent);
	}

	public void openDefaultContent() {
		scheduleDrawerSetup();
		// In dual-panel mode the left panel fragment decides the drawer content. In single-panel
		// mode, or when the left panel is empty, the right panel fragment decides. With neither
		// present, the right drawer stays locked.
		Fragment defaultFragment = activity
				.getPanelFragment(PanelSide.left);
		if (defaultFragment == null
				|| !activity.isDualPanel()) {
			defaultFragment = activity
					.getPanelFragment(PanelSide.right);
		}
		if (defaultFragment != null) {
			showRightDrawerContent(defaultFragment);
		}
	}

	@Override
	public void onConfigChanged(Configuration config) {
		drawerToggle.onConfigurationChanged(config);
	}

	@Override
	public void onCreate(Bundle state) {
		// not used
	}

	@Override
	public void setCallback(DrawerHost.Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onContentEvent(FragmentContainer fragment) {
		if (fragment == null) {
			return;
		}
		Fragment content = fragment.getFragment();
		if (content != null) {
			showRightDrawerContent(content);
		}
	}

	@Override
	public boolean isDrawerOpen(int slideOffset) {
		return drawerLayout.isDrawerOpen(slideOffset);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// If the right drawer is visible when the toggle handles the item, both drawers are
		// closed.
		if (drawerToggle.onOptionsItemSelected(item)) {
			if (drawerLayout.isDrawerVisible(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
				drawerLayout.closeDrawer(Gravity.LEFT);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onMenuBackPressed() {
		// When the left drawer is already closed, back is passed on to the host as a drawer-closed
		// event.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			callback.onDrawerClosed();
		}
	}

	@Override
	public void onSaveState(Bundle outState) {
		//nothing
	}

	@Override
	public void onDrawerToggleSync () {
		drawerToggle.syncState();
	}

	@Override
	public void onRestoreState(Bundle state) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
		drawerLayout.addDrawerListener(drawerToggle);
		activity.getSupportFragmentManager().addOnBackStackChangedListener(this::openDefaultContent);
		presenter.attach(menuAdapter);
		refreshMenu();
	}

	@Override
	public void onStart() {
		BusProvider.register(this);
	}

	@Override
	public void onDestroy() {
		BusProvider.unregister(this);
	}

	@Override
	public boolean onBackPressed() {
		// Left takes priority over right. When neither drawer is visible, false is returned so the
		// activity handles back itself.
		int closeGravity = Gravity.LEFT;
		if (drawerLayout.isDrawerVisible(Gravity.LEFT)) {
			closeGravity = Gravity.LEFT;
		} else if (drawerLayout
				.isDrawerVisible(Gravity.RIGHT)) {
			closeGravity = Gravity.RIGHT;
		} else {
			return false;
		}
		drawerLayout.closeDrawer(closeGravity);
		return true;
	}

	@Override
	public void onFinish() {
		menuAdapter.detach();
	}

	@Subscribe
	public void onDrawerOpenRequest(final PanelCommand request) {
		boolean close = true;
		// open opens the panel, toggle closes it only if it is open, and any other action closes
		// it. For example, toggle on a closed left drawer opens it.
		switch (request.action) {
			case open:
				close = false;
				break;
			case toggle:
				close = drawerLayout.isDrawerOpen(request.panel);
				break;
			default:
				break;
		}
		if (close) {
			drawerLayout.closeDrawer(request.panel);
		} else {
			drawerLayout.openDrawer(request.panel);
		}
		// The lock mode is posted so it is applied after the open or close call above.
		drawerLayout.post(() -> applyDrawerRequest(request));
	}
}
