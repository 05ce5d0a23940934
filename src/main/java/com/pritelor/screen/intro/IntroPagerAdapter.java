package com.pritelor.screen.intro;

import androidx.e.a.d_2;
import androidx.e.a.i;
import androidx.e.a.o;

import com.selbero.azimov.data.Intro;

import java.util.List;

public class IntroPagerAdapter extends o {

  private List<Intro> pages;

  public IntroPagerAdapter(i fm) {
    super(fm);
  }

  // Item position is never kept, so every page is recreated on data change
  @Override
  public int a(Object object) {
    // -2 is POSITION_NONE, which makes the pager throw away and rebuild every page whenever
    // setPages calls c().
    return -2;
  }

  @Override
  public d_2 a(int position) {
    d_2 fragment = null;
    if (pages != null) {
      // Returns null while no pages are loaded; the count is 0 then, so the pager shouldn't ask.
      fragment = IntroFragment.newInstance(pages.get(position));
    }
    return fragment;
  }

  @Override
  public int b() {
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
    c();
  }
}
