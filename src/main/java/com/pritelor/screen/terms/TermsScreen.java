/*
 * Screen spec for the terms of service: it builds a TosFragment, a TermsPresenter wired to the
 * given EventBus, and a drawer menu row factory.
 */
package com.pritelor.screen.terms;

import androidx.fragment.app.Fragment;

import com.pritelor.bus.EventBus;
import com.pritelor.core.drawer.header.MenuRowViewHolder;
import com.pritelor.core.drawer.header.DrawerMenuViewHolderFactory;
import com.pritelor.screen.ScreenSpec;

/**
 * Describes the screen capable of showing the
 * Terms of Service for the event
 */
public class TermsScreen implements ScreenSpec {

  private final EventBus analytics;

  public TermsScreen(EventBus eventBus) {
    this.analytics = eventBus;
  }

  @Override
  public DrawerMenuViewHolderFactory getDestination() {
    // The destination is the shared MenuRowViewHolder.FACTORY, cast to the drawer factory type.
    return (DrawerMenuViewHolderFactory) getScreenConfig();
  }

  @Override
  public Fragment getFragment() {
    return createTermsFragment();
  }

  public MenuRowViewHolder.Factory getScreenConfig() {
    return MenuRowViewHolder.FACTORY;
  }

  public TosFragment createTermsFragment() {
    return new TosFragment();
  }

  public TermsPresenter createTermsPresenter() {
    return new TermsPresenter(analytics);
  }

  @Override
  public String getTitle() {
    return "/terms_of_service";
  }

  /**
   * This screen does nothing on start.
   */
  @Override
  public void start() {

  }
}
