/*
 * Lists the tags selected for the query passed as the navigation serial, and reloads on each
 * start. Tapping a tag navigates to the list for that tag. When the query is the current
 * attendee's id, an Edit menu item opens tag selection for it. Loads go through TagsPresenter with
 * loading off, and each success replaces the adapter's data; errors and completion change nothing.
 */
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

import com.pritelor.analytics.events.AnalyticsEvent;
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
public class TagsFragment extends PresenterFragment<TagsView, TagsPresenter> implements
    TagsView {

  private AttendeeTagAdapter adapter;
  /**
   * Taken from the navigation serial in onViewCreated, before onActivityCreated and onStart use
   * it; null skips loading.
   */
  private String             tagQuery;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_attendee_tags_list, container, false);
  }

  @Override protected TagsView createView() {
    return this;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Compares as strings, e.g. attendee id 42 matches a query of "42"; the Edit item is added
    // only on a match.
    if (tagQuery != null && String.valueOf(AttendeeApi.getInstance()
        .getAttendeeId())
        .equals(tagQuery)) {
      ViewUtils.addMenuTextItem(menu, getString(R.string.edit).toUpperCase(), this::openEditTags);
    }
  }

  private void openEditTags(View view) {
    ProductBase.getInstance()
        .getAnalytics()
        .track(new AnalyticsEvent(getNavigation(), "Edit Tags Opened", null));
    Nav nav = new Nav("/tags_selection");
    // The selection screen receives the same query as its serial.
    nav.setSerial(tagQuery);
    ActionDispatcher.post(nav);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // parse navigation object
    Nav nav = getNavigation();
    if (nav != null) {
      tagQuery = nav.getSerial();
    }

    RecyclerView rvList = (RecyclerView) view.findViewById(R.id.rv_tags);
    rvList.setLayoutManager(new LinearLayoutManager(requireContext()));
    rvList.addItemDecoration(new ListDividerDecoration(requireContext(), false));
    adapter = new AttendeeTagAdapter(this);
    rvList.setAdapter(adapter);
  }

  @Override public void onTagClicked(String tagName) {
    ProductBase.getInstance()
        .getAnalytics()
        .track(new AnalyticsEvent(getNavigation(), "Tag Clicked", null));
    Nav next = new Nav("/tags_list");
    // The clicked name becomes the next screen's query serial.
    next.setSerial(tagName);

    ActionDispatcher.post(next);
  }

  /**
   * Errors, including a blank query, leave the list as it was.
   */
  @Override public void onError(Throwable t) {
  }

  @Override public void onSuccess(Collection<TagItem> result) {
    // Replaces the whole list, so the second load only redraws it.
    adapter.setTags(result);
    adapter.notifyDataSetChanged();
  }

  @Override public void onComplete() {
  }

  @Override protected TagsPresenter createPresenter() {
    return new TagsPresenter();
  }

  /**
   * Loads both here and in onStart(), so the same query can be requested twice; each load replaces the
   * adapter contents.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (tagQuery != null) {
      presenter.loadTags(tagQuery, false);
    }
  }

  @Override public void onStart() {
    super.onStart();

    if (tagQuery != null) {
      // Loading off keeps the presenter from calling onStart back, which would start yet another
      // load.
      presenter.loadTags(tagQuery, false);
    }
  }
}
