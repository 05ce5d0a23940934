package com.pritelor.screen.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.data.Intro;

import java.util.List;

public class IntroPagerAdapter extends FragmentStatePagerAdapter {

  private List<Intro> pages;

  public IntroPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  // Item position is never kept, so every page is recreated on data change
  @Override
  public int getItemPosition(Object object) {
    // -2 is POSITION_NONE, which makes the pager throw away and rebuild every page whenever
    // setPages calls notifyDataSetChanged().
    return -2;
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment = null;
    if (pages != null) {
      // Returns null while no pages are loaded; the count is 0 then, so the pager shouldn't ask.
      fragment = IntroFragment.newInstance(pages.get(position));
    }
    return fragment;
  }

  @Override
  public int getCount() {
    return pages != null ? pages.size() : 0;
  }

  public Intro getPage(int index) {
    Intro intro = null;
    // Out-of-range indexes give null, which IntroPagerFragment reads as the end of the intro.
    if (pages != null && index < pages.size()) {
      intro = pages.get(index);
    }
    return intro;
  }

  public void setPages(List<Intro> pages) {
    this.pages = pages;
    notifyDataSetChanged();
  }
}
