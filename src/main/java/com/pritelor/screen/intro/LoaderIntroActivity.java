/*
 * Hosts the startup intro pager in the content frame and lets it end with result code 342. While
 * resumed, it listens on the bus: a FragmentContainer event stacks that container's fragment over
 * the intro under the tag "login", and a login-state event removes it. Back presses are held while
 * the intro reports active listeners, and once the login fragment has been shown, back restarts
 * this activity.
 */
package com.pritelor.screen.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.BaseActivity;
import com.selbero.azimov.data.Intro;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.menu.DialogController;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.ScreenHelper;
import com.selbero.azimov.navigation.container.FragmentContainer;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Util;

public class LoaderIntroActivity extends BaseActivity {

  private boolean loginShown;
  private DialogController introHelper;

  @Override
  public void onBackPressed() {
    if (loginShown) {
      Intent intent = new Intent(this, LoaderIntroActivity.class); // yes, this class
      startActivity(intent);
      finish();
    } else {
      Fragment intro = getSupportFragmentManager().findFragmentById(R.id.content_frame);
      boolean proceed = true;
      if (intro instanceof BackHandler) {
        // When the content fragment is a BackHandler, back is ignored while it reports active
        // listeners.
        proceed = !((BackHandler) intro).hasActiveListeners();
      }
      if (!proceed) {
        return;
      }
      setResult(342);
    }
    super.onBackPressed();
  }

  private void showIntroFragment() {
    IntroPagerFragment intro = IntroPagerFragment.postEvent(Intro.PageType.STARTUP);
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_frame, intro)
        .commit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.intro_activity);
    introHelper = new DialogController(this);
    // On recreation the fragment manager restores the existing fragment, so a new one is added
    // only on first creation.
    if (savedInstanceState == null) {
      showIntroFragment();
    }
    ActionBar action = getSupportActionBar();
    if (action != null) {
      showActionBar(action);
    }
  }

  private void showActionBar(ActionBar action) {
    // The theme flag defaults to false; when it is off, both the action bar and its padding view
    // are hidden.
    boolean showActionBar = ThemeLookup.getBooleanValue("intro_show_action_bar", false);
    if (showActionBar) {
      activityHelper.setupActionBar();
      showActionBarIntro();
    } else {
      findViewById(R.id.view_padding).setVisibility(View.GONE);
      action.hide();
    }
  }

  private void showActionBarIntro() {
    if (getSupportActionBar() != null && getSupportActionBar().getCustomView() != null) {
      String path = ScreenHelper.getInstance()
          .getPath(new Nav("/intro"));
      if (Util.isNotBlank(path)) {
        activityHelper.setScreenPath(path);
      }
    }
  }

  @Override
  protected void onPause() {
    // Unregistering before super.onPause stops bus events from reaching the activity as it leaves
    // the foreground.
    BusProvider.unregister(this);
    super.onPause();
    introHelper.onDestroy();
  }

  @Override
  protected void onResume() {
    BusProvider.register(this);
    super.onResume();
    introHelper.onStart();
  }

  @Subscribe
  public void replaceInfo(FragmentContainer container) {
    showTermsFragment(container);
  }

  @Subscribe
  public void onAttendeeLogin(AttendeeApi.LoginStateEvent loginStateEvent) {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("login");
    if (fragment != null) {
      getSupportFragmentManager()
          .beginTransaction()
          .remove(fragment)
          .commit();
    }
  }

  private void showTermsFragment(FragmentContainer container) {
    // loginShown is only ever set to true, so from here on back restarts the activity;
    // addToBackStack lets the transaction be popped.
    loginShown = true;
    getSupportFragmentManager()
        .beginTransaction()
        .add(R.id.content_frame, container.getFragment(), "login")
        .addToBackStack(null)
        .commit();
  }
}
