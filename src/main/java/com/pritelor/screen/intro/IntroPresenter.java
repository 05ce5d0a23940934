/*
 * Holds the intro paging state. loadPages fetches the pages for a page type off the main thread,
 * keeps the full list and an enabled-only visible list, and pushes the visible list to the
 * IntroView. Advancing, either from a skip or from a NextIntroPageEvent received on the bus, marks
 * the current page shown and picks the next page by sort order. The intro finishes once no page
 * remains.
 */
package com.pritelor.screen.intro;

import android.os.AsyncTask;
import android.os.Bundle;

import com.pritelor.core.app.ProductBase;
import com.pritelor.core.presenter.WeakViewPresenter;
import com.pritelor.analytics.events.AnalyticsEvent;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.data.Intro;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.services.ThreadPools;

import java.util.ArrayList;
import java.util.List;

class IntroPresenter extends WeakViewPresenter<IntroView> {

  private List<Intro> pages = new ArrayList<>();
  private List<Intro> visiblePages = new ArrayList<>();
  private int position = 0;
  private final Intro.PageType page;

  IntroPresenter(Intro.PageType  pageType) {
    this.page = pageType;
  }

  @Subscribe
  public void onNextIntroPage(NextIntroPageEvent event) {
    IntroView view = getView();
    if (view != null) {
      if (event.skip) {
        skipPage();
      } else {
        // A non-skip event refilters the full page list, hands it to the view, then advances from
        // the current page.
        List<Intro> filtered = filterEnabled(pages);
        view.showPages(filtered);
        showPages(filtered);
      }
    }
  }

  private void showPages(List<Intro> pages) {
    IntroView view = getView();
    if (view == null) {
      return;
    }
    // Example: a current sort order of 20 with new orders [10, 20, 30] gives 2, the page after it.
    // Orders [10, 30] give 1, the first later page. With no equal or later page, the result stays
    // 0.
    int nextPosition = 0;
    if (visiblePages != null && pages != null) {
      // Looking for new page (new -- not visited yet)
      Intro intro = visiblePages.get(getCurrentPosition());
      intro.markShown();
      int sortOrder = intro.getSortOrderColumn();
      for (int i = 0; i < pages.size(); i++) {
        int orderNew = pages.get(i).getSortOrderColumn();
        if (sortOrder == orderNew) {
          nextPosition = i + 1;
          break;
        } else if (orderNew > sortOrder) {
          nextPosition = i;
          break;
        }
      }
    }
    visiblePages = pages;
    // Example: a current order of 30 with orders [10, 20, 30] gives 3, which is past the last
    // index 2, so every page is marked shown and the view finishes.
    if (nextPosition > getLastPosition()) {
      // Used all visible
      for (Intro intro : visiblePages) {
        intro.markShown();
      }
      view.finishIntro();
    } else {
      position = nextPosition;
      view.showPage(position);
    }
  }

  private static final String ARG_POSITION = "ARG_POSITION";

  /**
   * Filter list of pages by enabling
   */
  private List<Intro> filterEnabled(List<Intro> introPages) {
    List<Intro> enabled = new ArrayList<>();
    for (int i = 0; i < introPages.size(); i++) {
      Intro intro = introPages.get(i);
      // Example: enabled pages A, B (mandatory) and C give [A, B]; a mandatory page ends the list,
      // so later pages are not offered.
      if (intro.getType().isEnabled()) {
        enabled.add(intro);
        if (intro.isMandatory()) {
          // All further are hidden
          break;
        }
      }
    }
    return enabled;
  }

  void skipPage() {
    if (visiblePages != null) {
      Intro intro = visiblePages.get(getCurrentPosition());
      // Logs the skipped page's action text, then advances through the current visible list
      // without refiltering.
      ProductBase.getInstance().getAnalytics().logEvent(
          new AnalyticsEvent("/intro", "Skip", intro.getActionText()));
    }
    showPages(visiblePages);
  }

  void skipAll() {
    IntroView view = getView();
    if (view == null) {
      return;
    }
    if (visiblePages != null) {
      int last = getLastPosition();
      // Tells the view to show the last index; the stored position is left unchanged here.
      view.showPage(last);
      ProductBase.getInstance().getAnalytics().logEvent(
          new AnalyticsEvent("/intro", "Skip All", null));
    }
  }

  void setPosition(int position) {
    this.position = position;
  }

  public void savePosition(Bundle outState) {
    if (outState != null) {
      outState.putSerializable(ARG_POSITION, position);
    }
  }

  void restorePosition(Bundle savedInstance) {
    if (savedInstance != null) {
      position = savedInstance.getInt(ARG_POSITION, 0);
    }
  }

  int getCurrentPosition() {
    // Clamps when position is at or past size, so it is brought back to the last index.
    if (position >= visiblePages.size()) {
      // Example: size 3 and position 5 give 2; an empty list gives -1.
      position = visiblePages.size() - 1;
    }
    return position;
  }

  int getLastPosition() {
    // Size 3 gives 2; an empty list gives -1.
    return visiblePages != null ? visiblePages.size() - 1 : 0;
  }

  boolean isLastPage() {
    if (visiblePages.isEmpty()) {
      return false;
    }
    Intro intro = visiblePages.get(getCurrentPosition());
    return intro.isMandatory();
  }

  void loadPages() {
    new AsyncTask<Intro.PageType, Void, List<Intro>>() {
      @Override
      protected List<Intro> doInBackground(Intro.PageType... pageType) {
        // The page type arrives as the single executor argument; null yields an empty list.
        Intro.PageType page = pageType[0];
        List<Intro> introPages = new ArrayList<>();
        if (page != null) {
          introPages = Intro.getPages(page);
        }
        return introPages;
      }

      @Override
      protected void onPostExecute(List<Intro> introPages) {
        super.onPostExecute(introPages);
        IntroView view = getView();
        // Results are dropped when the view has detached, and the previous lists stay in place.
        if (view != null) {
          pages = introPages;
          visiblePages = filterEnabled(pages);
          view.showPages(visiblePages);
        }
      }
    }.executeOnExecutor(ThreadPools.getDefault().getExecutor(), page);
  }

  @Override
  public void attach(IntroView view) {
    super.attach(view);
    // Registration follows the view's lifetime, so bus events only arrive while a view is
    // attached.
    BusProvider.register(this);
  }

  @Override
  public void detach() {
    super.detach();
    BusProvider.unregister(this);
  }
}
