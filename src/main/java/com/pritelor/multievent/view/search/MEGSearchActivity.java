/*
 * Runs a full-screen event search. onCreate builds the toolbar, the search field and the results
 * grid. onStart attaches the presenter and sends every text change in the SearchView to
 * presenter.setQuery. The presenter answers through the SearchResultsView callbacks, which switch
 * between the results list and an EmptyView set to state 0 when there are no results or state 1
 * while loading. A query in the intent's SearchManager.QUERY extra is copied into the field
 * without being submitted. Tapping the back button or the surrounding container hides the keyboard
 * and finishes with the exit transition.
 */
package com.pritelor.multievent.view.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.activity.theme.ActivityThemer;
import com.pritelor.core.activity.theme.BaseToolbarStyle;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.view.list.SectionItemsSource;
import com.pritelor.multievent.MultiEventComponentContract;
import com.pritelor.multievent.MultiEventStrings;
import com.pritelor.multievent.MultiEventStyle;
import com.pritelor.multievent.view.ListItem;
import com.pritelor.multievent.view.base.SearchResultsAdapter;
import com.pritelor.multievent.view.base.SearchResultsView;
import com.selbero.azimov.R;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.List;

public class MEGSearchActivity extends AppCompatActivity
    implements SearchView.OnQueryTextListener, SearchResultsView {

  private MEGSearchPresenter presenter;
  private SearchResultsAdapter adapter;

  private EmptyView emptyView;
  private FrameLayout container;
  private FrameLayout resultsContainer;
  private RecyclerView resultsList;
  private FrameLayout toolbar;
  private ImageButton backButton;
  private SearchView searchView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_meg_search);

    MultiEventMode.enable(getApplicationContext());

    MultiEventComponentContract multiEvent = ProductBase.getInstance()
        .getComponent(MultiEventComponentContract.class);
    // The presenter is created here but only attached in onStart. Until then it has no emitter, so
    // any setQuery call before attach is dropped.
    presenter = new MEGSearchPresenter(multiEvent);

    container = findViewById(R.id.fl_container);
    emptyView = findViewById(R.id.ev_empty);
    resultsContainer = findViewById(R.id.fl_results);
    resultsList = findViewById(R.id.rv_list);
    MultiEventStyle style = multiEvent.getStyle();
    initToolbar(style);
    configureSearchView(multiEvent.getStrings(), style);
    setupResultsList();
    // Only fills in the empty view's icon, title and subtitle through the presenter. Its
    // visibility is not changed here.
    showEmptyView();
  }

  @Override protected void onStart() {
    super.onStart();
    presenter.attach(this);
    // The listener is set after attach, so the query stream already exists when text changes start
    // arriving.
    searchView.setOnQueryTextListener(this);
    // Replays the launching intent on every start. Setting the SearchView text fires
    // onQueryTextChange, which sends the query to the presenter.
    onNewIntent(getIntent());
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Detaching disposes the presenter's query subscription and clears its emitter.
    presenter.detach();
  }

  @Override public void onEnterAnimationComplete() {
    super.onEnterAnimationComplete();

    // Focus and the soft keyboard are requested only once the enter transition has finished.
    searchView.requestFocus();
    InputMethodManager manager = (InputMethodManager) searchView.getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    manager.showSoftInputFromInputMethod(searchView.getWindowToken(), 0);
  }

  @Override protected void onNewIntent(Intent intent) {
    if (intent != null && intent.hasExtra(SearchManager.QUERY)) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      if (!TextUtils.isEmpty(query)) {
        searchView.setQuery(query, false);
      }
    }
  }

  @Override protected void onPause() {
    // Passing 0 and 0 turns off the window animation when leaving this activity. It is called
    // before super.onPause.
    overridePendingTransition(0, 0);
    super.onPause();
  }

  private void onBackButtonClick(View view) {
    closeSearchView();
  }

  private void initToolbar(MultiEventStyle theme) {
    // The toolbar is inflated with a context wrapped in Theme_AzimovTheme, so its views resolve
    // attributes from that theme rather than from the activity's theme.
    Context toolbarContext = new ContextThemeWrapper(this,
        R.style.Theme_AzimovTheme);
    ViewStub toolbarStub = (ViewStub) findViewById(R.id.vs_toolbar);
    toolbarStub.setLayoutInflater(LayoutInflater.from(toolbarContext));
    toolbarStub.setLayoutResource(R.layout.meg_search_toolbar);
    // A ViewStub can be inflated only once, so initToolbar must run exactly once. It must also run
    // before configureSearchView, which uses searchView.
    toolbar = (FrameLayout) toolbarStub.inflate();
    backButton = toolbar.findViewById(R.id.ib_search_back);
    searchView = toolbar.findViewById(R.id.sv_search);
    toolbar.setBackgroundColor(theme.getActionBarColor(this));

    container.setOnClickListener(this::onContainerClick);
    backButton.setOnClickListener(this::onBackButtonClick);

    new ActivityThemer(this, new BaseToolbarStyle(this)).applyTheme();
  }

  private void configureSearchView(MultiEventStrings strings, MultiEventStyle style) {
    SearchManager searchManager =
        (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    // Reads this activity's own searchable configuration from the SearchManager.
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    // Sets only the capitalize-words flag, with no input class bits.
    searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    searchView.setQueryHint(strings.getSearchHint());
    // The flags are ORed onto the existing options: a search action key, no extract UI, and no
    // fullscreen editor in landscape.
    searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_ACTION_SEARCH
        | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

    // Reaches into the SearchView's internal text field by its appcompat id so that its text and
    // hint colors can be changed. If the field is not found or is not an EditText, the colors are
    // left alone.
    View searchEditFrame = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
    if (searchEditFrame != null && searchEditFrame instanceof EditText) {
      EditText search = (EditText) searchEditFrame;
      search.setTextColor(style.getSearchTextColor(this));
      search.setHintTextColor(style.getSearchHintTextColor(this));
    }
  }

  private void setupResultsList() {
    // The presenter supplies the row layout and the span count, and is also passed to the adapter.
    adapter = new SearchResultsAdapter(presenter.getItemLayout(), presenter);
    resultsList.setLayoutManager(new GridLayoutManager(this, presenter.getSpanCount()));
    resultsList.setAdapter(adapter);

    DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
    // Newly added rows animate in over 400 ms.
    itemAnimator.setAddDuration(400L);
    resultsList.setItemAnimator(itemAnimator);
  }

  private void onContainerClick(View view) {
    closeSearchView();
  }

  private void closeSearchView() {
    Util.hideKeyboard(this, searchView);
    finishAfterTransition();
  }

  @Override public boolean onQueryTextSubmit(String query) {
    // Submitting only expands the results frame to full height and hides the keyboard. The query
    // was already sent through onQueryTextChange. Returning true tells SearchView the submit is
    // handled, so it skips its default search action.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) resultsContainer.getLayoutParams();
    params.height = FrameLayout.LayoutParams.MATCH_PARENT;
    resultsContainer.setLayoutParams(params);
    Util.hideKeyboard(this, searchView);
    return true;
  }

  @Override public boolean onQueryTextChange(String newText) {
    // Every change, including an empty string, is forwarded. Debouncing happens in the presenter.
    presenter.setQuery(newText);
    return true;
  }

  @Override public void showResults(List<ListItem> newItems) {
    // Replaces the whole list. An empty list switches to the empty state.
    adapter.setItems(newItems);

    if (newItems.isEmpty()) {
      showEmptyState();
    } else {
      showContent();
    }
  }

  @Override public void appendResults(List<ListItem> nextResults) {
    // Content is shown even when nextResults is empty.
    adapter.addItems(nextResults);
    showContent();
  }

  @Override public void onResultsUpdated(SectionItemsSource<List<ListItem>> sectionItemsSource) {
    // no-op
  }

  @Override public void showContent() {
    emptyView.setVisibility(View.GONE);
    resultsList.setVisibility(View.VISIBLE);
  }

  @Override public void checkEmpty() {
    // Uses the adapter's count, so items added through appendResults are included.
    if (adapter.getItemCount() == 0) {
      showEmptyState();
    }
  }

  @Override public void showLoading() {
    // State 1 is used for loading, with the list hidden.
    emptyView.setState(1);
    emptyView.setVisibility(View.VISIBLE);
    resultsList.setVisibility(View.GONE);
  }

  @Override public void showError(Throwable error) {
    // Shows the throwable's message as a long toast. The view stays in whatever state it was in.
    MessageFactory.createToast()
        .setText(error.getMessage())
        .setDuration(MessageBuilder.Duration.LONG)
        .show();
  }

  @Override public Activity getHostActivity() {
    return this;
  }

  public void showEmptyView() {
    presenter.configureEmptyView(emptyView);
  }


  private void showEmptyState() {
    // State 0 is used when there are no results, with the list hidden.
    emptyView.setState(0);
    emptyView.setVisibility(View.VISIBLE);
    resultsList.setVisibility(View.GONE);
  }
}
