package com.pritelor.multievent.view.search;

import a.a.h_2;
import a.a.i_2;
import a.a.j_2;

import com.pritelor.multievent.MultiEventComponentContract;
import com.pritelor.multievent.MultiEventStrings;
import com.pritelor.multievent.query.TextEventSearchContract;
import com.pritelor.multievent.view.ListItem;
import com.pritelor.multievent.view.base.BaseSearchPresenter;
import com.pritelor.multievent.view.base.SearchResultsView;
import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Search presenter that turns query text into a stream. The activity pushes text through setQuery,
 * and the stream is debounced, searched off the main thread and delivered back on it.
 */
public class MEGSearchPresenter extends BaseSearchPresenter
    implements j_2<h_2<String>> {

  private i_2<h_2<String>> emitter;
  private a.a.b.a_2 disposables = new a.a.b.a_2();
  private final TextEventSearchContract repository;

  MEGSearchPresenter(MultiEventComponentContract component) {
    super(component, component.getProvider().getEventSource());
    this.repository = component.getSearchContract();
  }

  @Override public void attach(SearchResultsView view) {
    super.attach(view);
    subscribeToQueries();
  }

  @Override public void configureEmptyView(EmptyView emptyView) {
    MultiEventStrings strings = stringsProvider.getStrings();
    EmptyView.Builder.from(emptyView)
        .setIconId(R.drawable.multievent_search_empty)
        .setTitle(strings.getSearchEmptyTitle())
        .setSubtitle(strings.getSearchEmptySubtitle())
        .build();
  }

  public void setQuery(String query) {
    if (emitter != null) {
      // Queries sent before attach, or after detach, are dropped because no emitter exists then.
      emitter.a(h_2.a(query));
    }
  }

  @Override public void detach() {
    super.detach();
    // The disposable container cannot be reused after dispose, so a second attach on this instance
    // subscribes into a disposed container.
    disposables.dispose();
    emitter = null;
  }

  @Override public void subscribe(i_2<h_2<String>> emitter)
      throws Exception {
    // Stores the emitter of the query stream. Only the latest subscriber is kept.
    this.emitter = emitter;
  }

  private void subscribeToQueries() {
    // Uses LATEST backpressure, so only the newest pending query survives. Each query waits 200
    // ms, and the search runs off the main thread with results observed on the main thread.
    disposables.a(h_2.a(this, a.a.a_2.LATEST)
        .a(200L, TimeUnit.MILLISECONDS)
        .b(query -> MEGSearchPresenter.this.searchFor(query))
        .b(a.a.l.a_2.b())
        .a(a.a.a.b.a_2.a())
        .a(this::showResults, this::showError, this::onComplete)
    );
  }

  private void showResults(List<ListItem> results) {
    SearchResultsView view = getView();
    if (view != null) {
      view.showResults(results);
      // checkEmpty runs after showResults so that an empty result also ends in the empty state.
      view.checkEmpty();
    }
  }

  /**
   * Runs the repository search for one query and maps each event to a list item collected into one
   * list.
   */
  private org.b.a_2<List<ListItem>> searchFor(h_2<String> query)
      throws Exception {
    return query.a(repository)
        .e(EventItemMapper::toListItem)
        .n()
        .b();
  }
}
