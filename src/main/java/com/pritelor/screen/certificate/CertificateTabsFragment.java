/*
 * Hosts a tab strip over a view pager whose pages depend on the user's accreditation roles.
 * createPagerAdapter picks one of three adapters: the credits and claim tabs together, only the
 * credits tab, or a single page with the missing-permission message. onViewCreated attaches that
 * adapter to the pager, links the tab strip to it and styles it. A theme integer decides whether
 * the tab text is all caps.
 */
package com.pritelor.screen.certificate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.screen.certificate.claim.CertificateEvaluationsFragment;
import com.pritelor.screen.certificate.claim.ClaimFragment;
import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.fragments.EmptyFragment;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Tabs layout fragment for accreditation claim form and certificate evaluations.
 *
 */
public class CertificateTabsFragment extends BaseFragment  {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_tabstrip_pager, container, false);
  }

  protected PagerAdapter createPagerAdapter() {
    CertificateHelper certificateHelper = new CertificateHelper();
    PagerAdapter adapter = null;

    // With the permission feature off, hasUserRole returns true for every role list, so the else
    // branch picks the same two-tab adapter the role checks would.
    if (certificateHelper.isFeatureEnabled()) {
      final boolean isRoleOneValid = certificateHelper.hasUserRole(AppConfig.getAccreditationValidRolesCertificateTypeOne());
      final boolean isRoleTwoValid = certificateHelper.hasUserRole(AppConfig.getAccreditationValidRolesCertificateTypeTwo());
      final boolean isRoleAttendanceValid = certificateHelper.hasUserRole(AppConfig.getAccreditationValidRolesCertificateTypeAttendance());

      // Type one or two takes precedence; attendance alone unlocks only the credits tab, and no
      // matching role leaves just the permission message.
      if (isRoleOneValid || isRoleTwoValid) {
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        adapter = new DualTabPagerAdapter(getChildFragmentManager());
      } else if (isRoleAttendanceValid) {
        adapter = new FavouritesPagerAdapter(getChildFragmentManager());
      } else {
        adapter = new SingleCategoryPagerAdapter(getChildFragmentManager());
      }
    } else {
      adapter = new DualTabPagerAdapter(getChildFragmentManager());
    }

    return adapter;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ViewPager pager = view.findViewById(R.id.view_pager);
    pager.setAdapter(createPagerAdapter());

    PagerSlidingTabStrip tabStrip = view.findViewById(R.id.tabs);

    final int taballcaps = ThemeLookup.FloatBuilder.create(getAppContext())
      .withResId(R.integer.sliding_tab_favs_textUppercase)
      .getIntegerOrNull();

    // Only a theme value of exactly 1 turns all caps on; any other value leaves the tab titles as
    // written.
    tabStrip.setAllCaps(taballcaps == 1);
    tabStrip.setViewPager(pager);
    TabStripStyler.styleTabStrip(tabStrip);
  }

  /**
   * Displays the permission lacking error message as a fragment content.
   */
  public static class SingleCategoryPagerAdapter extends FragmentPagerAdapter {

    SingleCategoryPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Every position yields the same page with the permission subtitle, and getCount limits it to
     * position 0.
     */
    @Override
    public Fragment getItem(int position) {
      // shows the empty message
      return EmptyFragment.newInstance(LocalizedStrings.getAccreditationPermissionSubtitle());
    }

    @Override
    public int getCount() {
      return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return LocalizedStrings.getAccreditationPermissionTitle();
    }
  }

  /**
   * Displays attendance tab as single fragment content.
   */
  public static class FavouritesPagerAdapter extends FragmentPagerAdapter {

    FavouritesPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Uses the same evaluations fragment that serves as the first tab of the two-tab adapter.
      return new CertificateEvaluationsFragment();
    }

    @Override
    public int getCount() {
      return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return LocalizedStrings.getAccreditationCreditsTabTitle();
    }
  }

  /**
   * Displays both tabs, Claim and Evaluation
   */
  public static class DualTabPagerAdapter extends FragmentPagerAdapter {
    DualTabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Position 0 is the credits page and any other position is the claim form, so getPageTitle
      // must keep the same order. FragmentPagerAdapter calls getItem only when it has no fragment
      // for a position yet, so new instances are not made on every swipe.
      return position == 0 ? new CertificateEvaluationsFragment() : new ClaimFragment();
    }

    @Override
    public int getCount() {
      return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return position == 0 ? LocalizedStrings.getAccreditationCreditsTabTitle() : LocalizedStrings.getAccreditationClaimTabTitle();
    }
  }

}
