/*
 * Turns search-box text into event results. setQuery wraps each query in a one-item Flowable and
 * pushes it into an emitter-backed stream that is created on attach. The stream keeps only the
 * latest pending query and waits for 200 ms of quiet. It then switchMaps to a repository search on
 * the io scheduler, so a newer query cancels the search still running. Matches are mapped to list
 * items, collected into one list and delivered on the main thread to the attached view. detach
 * disposes the stream and clears the emitter, after which setQuery does nothing.
 */
package com.pritelor.multievent.view.search;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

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

public class MEGSearchPresenter extends BaseSearchPresenter
    implements FlowableOnSubscribe<Flowable<String>> {

  /**
   * Set in subscribe when the created Flowable is subscribed. It is null before attach and after
   * detach.
   */
  private FlowableEmitter<Flowable<String>> emitter;
  private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
  private final TextEventSearchContract repository;

  MEGSearchPresenter(MultiEventComponentContract component) {
    // The base presenter receives the component's source of all events.
    super(component, component.getEventQuery().getAllEvents());
    this.repository = component.getSearchContract();
  }

  @Override public void attach(SearchResultsView view) {
    super.attach(view);
    subscribeToQueries();
  }

  @Override public void configureEmptyView(EmptyView emptyView) {
    MultiEventStrings strings = stringsProvider.getStrings();
    EmptyView.Builder.of(emptyView)
        .setIconId(R.drawable.multievent_search_empty)
        .setTitle(strings.getSearchEmptyTitle())
        .setSubtitle(strings.getSearchEmptySubtitle())
        .build();
  }

  public void setQuery(String query) {
    if (emitter != null) {
      // Wrapping the string in a Flowable lets searchFor compose it with the repository
      // transformer.
      emitter.onNext(Flowable.just(query));
    }
  }

  @Override public void detach() {
    super.detach();
    disposables.dispose();
    emitter = null;
  }

  @Override public void subscribe(FlowableEmitter<Flowable<String>> emitter)
      throws Exception {
    // Flowable.create calls this on subscription, so the emitter stored here belongs to the most
    // recent subscriber.
    this.emitter = emitter;
  }

  private void subscribeToQueries() {
    // Example: typing "c", "co" and "con" with less than 200 ms between keys lets only "con"
    // through debounce. If a search for an earlier query is still running, switchMap cancels it.
    disposables.add(Flowable.create(this, io.reactivex.BackpressureStrategy.LATEST)
        .debounce(200L, TimeUnit.MILLISECONDS)
        .switchMap(query -> Flowable.fromPublisher(MEGSearchPresenter.this.searchFor(query))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()))
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(this::showResults, this::showError, this::onComplete)
    );
  }

  private void showResults(List<ListItem> results) {
    SearchResultsView view = getView();
    if (view != null) {
      view.showResults(results);
      // checkEmpty runs after showResults and re-checks emptiness against the adapter's count.
      view.checkEmpty();
    }
  }

  private org.reactivestreams.Publisher<List<ListItem>> searchFor(Flowable<String> query)
      throws Exception {
    // The repository acts as a transformer from query strings to events. Each event is mapped with
    // listScreen().toEventModel. toList emits the single collected list only when the search
    // completes.
    return query.compose(repository)
        .map(stringsProvider.listScreen()::toEventModel)
        .toList()
        .toFlowable();
  }
}
