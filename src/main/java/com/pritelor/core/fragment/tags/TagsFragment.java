package com.pritelor.core.fragment.tags;


import com.selbero.azimov.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.fragment.PresenterFragment;
import com.pritelor.core.fragment.attendeetag.AttendeeTagAdapter;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ViewUtils;

import java.util.Collection;

/**
 * Fragment shows list of tags
 */
public class TagsFragment extends PresenterFragment<TagsPresenter, TagsView, Collection<TagItem>> implements
    TagsView {

  private AttendeeTagAdapter adapter;
  private String             tagQuery;

  @Override public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_attendee_tags_list, container, false);
  }

  @Override protected TagsView asView() {
    return this;
  }

  @Override
  public void a(Menu menu, MenuInflater inflater) {
    super.a(menu, inflater);

    // The edit item appears only when the tag query equals the current attendee id as a string,
    // that is, when the user is viewing their own tags.
    if (tagQuery != null && String.valueOf(AttendeeApi.getInstance()
        .getAttendeeId())
        .equals(tagQuery)) {
      ViewUtils.addMenuTextItem(menu, a(R.string.edit).toUpperCase(), this::openEditTags);
    }
  }

  private void openEditTags(View view) {
    ProductBase.getInstance()
        .getAnalytics()
        .track(new AnalyticsEvent(getNavigation(), "Edit Tags Opened", null));
    // The edit screen is opened with the same serial that this list was loaded for.
    Nav nav = new Nav("/tags_selection");
    nav.setSerial(tagQuery);
    ActionDispatcher.post(nav);
  }

  @Override public void a(View view, Bundle savedInstanceState) {
    super.a(view, savedInstanceState);

    // parse navigation object
    Nav nav = getNavigation();
    if (nav != null) {
      tagQuery = nav.getSerial();
    }

    RecyclerView rvList = (RecyclerView) view.findViewById(R.id.rv_tags);
    rvList.setLayoutManager(new LinearLayoutManager(r()));
    // false: no divider is drawn under the last row.
    rvList.a(new ListDividerDecoration(r(), false));
    adapter = new AttendeeTagAdapter(this);
    rvList.setAdapter(adapter);
  }

  @Override public void onTagClicked(String tagName) {
    ProductBase.getInstance()
        .getAnalytics()
        .track(new AnalyticsEvent(getNavigation(), "Tag Clicked", null));
    // A tapped tag opens a new tags list keyed by the tag name.
    Nav next = new Nav("/tags_list");
    next.setSerial(tagName);

    ActionDispatcher.post(next);
  }

  /**
   * Errors, including the one for a blank tag name, are ignored here.
   */
  @Override public void onError(Throwable t) {
  }

  @Override public void showResult(Collection<TagItem> result) {
    adapter.setTags(result);
    adapter.c();
  }

  @Override public void onComplete() {
  }

  @Override public void onStart() {
  }

  @Override protected TagsPresenter newPresenter() {
    return new TagsPresenter();
  }

  /**
   * Loads both here and in f(), so the same query can be requested twice; each load replaces the
   * adapter contents.
   */
  @Override public void d(Bundle savedInstanceState) {
    super.d(savedInstanceState);
    if (tagQuery != null) {
      presenter.loadTags(tagQuery, false);
    }
  }

  @Override public void f() {
    super.f();

    if (tagQuery != null) {
      presenter.loadTags(tagQuery, false);
    }
  }
}
