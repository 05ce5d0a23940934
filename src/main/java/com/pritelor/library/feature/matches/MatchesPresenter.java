/*
 * Drives the matches list screen. The constructor derives the query, object types and detail
 * display types from the navigation, then wires a view model mapper, section builder, row factory,
 * selection presenter and list adapter around them. refresh and the filter toggle go through
 * loadMatches, which fetches recommendations on an io thread, maps them to rows off the main
 * thread, then either fills the adapter or shows the empty state. createEmptyView must run before
 * any load, because loading and error handling write to the empty view and its child views.
 */
package com.pritelor.library.feature.matches;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.Analytics;
import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.library.feature.recommendations.R;
import com.pritelor.library.feature.recommendation2.FilteredRequest;
import com.pritelor.library.feature.recommendation2.FilteredResponse;
import com.pritelor.library.feature.recommendation2.ObjectTypeDTO;
import com.pritelor.library.feature.recommendation2.RecommendationDTO;
import com.pritelor.library.feature.recommendation2.RecommendationFilter;
import com.pritelor.library.feature.recommendations.settings.MatchSemantics;
import com.pritelor.library.feature.recommendations.settings.RecommendationsModule;
import com.pritelor.library.feature.match.viewmodel.MatchViewModelMapper;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.data.BottomBarItem;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FeatureFlags;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MatchesPresenter implements Refreshable {

  // analytics and reactive
  private final CompositeDisposable disposables = new CompositeDisposable();
  private final Analytics eventBus;

  // view
  protected View rootView;
  protected EmptyView emptyView;

  // bottom bar
  private BottomBarView bottomBar;

  // strings
  private final MatchSemantics strings;

  // state
  protected List<ObjectTypeDTO> objectTypes = new ArrayList<ObjectTypeDTO>();
  protected final String query;
  protected List<String> tags;
  /**
   * Holds the last result of Util.isMasterVisible; loadMatches compares against it to propagate
   * changes.
   */
  private boolean loggedIn;

  // components
  private final RecommendationsModule featureHost;
  private final MatchViewModelMapper factory;
  protected final Nav request;
  private RowFactory filter;
  private final MatchSectionBuilder sectionBuilder;
  private final BackHandler host;
  private final MatchSelectionPresenter loader;

  // the data
  private final MatchListAdapter adapter;

  // empty view views
  private TextView emptyTitle;
  private TextView emptySubtitle;
  private ImageView emptyPicture;
  private Button emptyButton;

  public MatchesPresenter(
    RecommendationsModule featureHost,
    Analytics eventBus,
    BackHandler host) {

    this.featureHost = featureHost;
    this.eventBus = eventBus;
    this.strings = featureHost.getStrings();
    this.host = host;
    this.request = host.getNavigation();

    // initialize the data & mappings
    String rawQuery = this.request.getSource();
    // An empty source becomes null so requests carry no query rather than an empty one.
    this.query = TextUtils.isEmpty(rawQuery) ? null : rawQuery;
    // Must run before the mapper and section builder are created, since they receive this same
    // objectTypes list.
    loadObjectTypes();
    tags = request.getDetailDisplayTypesArray();

    FragmentActivity activity = host.getActivity();
    loggedIn = Util.isMasterVisible(activity, host.getScreenMode());
    factory = new MatchViewModelMapper(featureHost.getComponent().getConfig(), objectTypes);
    sectionBuilder = createSectionBuilder(factory, objectTypes, tags, loggedIn);
    filter = createFilter(createRequestLoader(activity, request, query, objectTypes), loggedIn);
    loader = new MatchSelectionPresenter(featureHost, factory, eventBus, query, request, activity);

    adapter =
      new MatchListAdapter(
        loader.getLongClickListener(),
        loader.getClickListener(),
        loader.getMatchClickListener(),
        filter);

    // Deletions reported by the selection presenter are observed on the main thread and reload the
    // whole list.
    disposables.add(
      loader
        .getOnMatchesDeleted()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(value -> this.reload(value)));
  }

  /**
   * Logs the analytics event, then posts navigation to the tag selection screen with the current
   * attendee id as its serial; the view argument is unused.
   */
  private void onEditTagsClicked(View v) {
    // track the analytics event
    eventBus.track(new AnalyticsEvent(request.getPath(), "Edit Tags Opened", null));

    // allow the attendee to edit the tag selection
    final Nav tagsNav = new Nav("/tags_selection");
    tagsNav.setSerial("" + AttendeeApi.getInstance().getAttendeeId());
    ActionDispatcher.post(tagsNav);
  }

  private void loadMatches(FilteredRequest request) {
    // Screen width can change between loads, so it is rechecked here and pushed into the row
    // factory and section builder only when it differs; the section builder applies it to rows
    // built afterwards.
    boolean wide = Util.isMasterVisible(host.getActivity(), host.getScreenMode());
    if (wide != loggedIn) {
      loggedIn = wide;
      filter.setWide(loggedIn);
      sectionBuilder.setExpanded(loggedIn);
    }

    // setup the loading state
    emptyView.setVisibility(View.VISIBLE);
    // State 1 is the loading state, shown until the response or an error replaces it.
    emptyView.setState(1);

    // start the loading
    disposables.add(
      featureHost
        .getComponent()
        .getRecommendationsCache()
        .fetchRecommendations(request)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread(), true)
        .subscribe(
          response -> this.handleMatchesResult(response),
          error -> this.handleLoadFailure(error)));
  }

  private void handleMatchesResult(FilteredResponse response) throws Exception {
    // The bottom bar is updated while the rows are still being built asynchronously.
    showMatchSections(response.getRecommendations());
    updateBottomBar(response.isShowOnNow(), response.hasOnNow());
  }

  /**
   * Only a Boolean true refreshes; null and false are ignored.
   */
  private void refreshIfTrue(Boolean didLogin) {
    if (didLogin != null && didLogin) {
      this.refresh();
    }
  }

  private void handleLoadError(Throwable t) throws Exception {
    // An error only replaces the screen with the empty state when the adapter has no rows, so a
    // failed reload keeps the list already shown.
    if (adapter.getCount() < 1) {
      ApiAuth.requireInternet();
      showEmptyState(buildEmptyState());
    }
  }

  private void showMatchSections(List<RecommendationDTO> recommendations) {
    // View model mapping and row grouping run on an io thread; errors from either step go to
    // handleLoadError.
    disposables.add(
      io.reactivex.Observable.just(recommendations)
        .map(factory::toViewModels)
        .map(sectionBuilder::getSections)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          groups -> this.showList(groups),
          error -> this.handleLoadError(error)));
  }

  /**
   * Requests the opposite of the current state: with showOnNow true, the click asks for
   * RecommendationFilter(false).
   */
  private void toggleFilter(boolean showOnNow, View v) {
    // issue a filter request
    loadMatches(new FilteredRequest(query, objectTypes, new RecommendationFilter(!showOnNow)));
  }

  private void updateBottomBar(boolean showOnNow, boolean hasOnNow) {
    if (bottomBar != null) {
      // Clears old items first so repeated responses do not stack buttons; the bar stays hidden
      // unless hasOnNow is true.
      bottomBar.removeAllBarViews();

      // When on-now filtering is active the button offers the show-all label, otherwise the on-now
      // label.
      String label = showOnNow ? strings.getShowAllLabel() : strings.getOnNowLabel();
      new BottomBarItem.Builder(label, null)
        .setBottomBar(bottomBar)
        .setClickListener(v -> toggleFilter(showOnNow, v))
        .build();

      bottomBar.setVisibility(hasOnNow ? View.VISIBLE : View.GONE);
    }
  }

  private void onLoginClicked(View view) {
    FragmentActivity activity = host.getActivity();
    if (activity != null) {
      // refreshIfTrue reloads only when the prompt's callback passes true.
      AttendeeApi.getInstance().onLoginPrompt(activity, this::refreshIfTrue);
    }
  }

  private void reload(Boolean value) throws Exception {
    refresh();
  }

  private void handleLoadFailure(Throwable t) throws Exception {
    if (adapter.getCount() < 1) {
      ApiAuth.requireInternet();
      showEmptyState(buildEmptyState());
    }
  }

  private void showList(List groups) throws Exception {
    // A non-empty grouping replaces the adapter's rows; an empty one shows the empty state
    // instead.
    if (groups.size() > 0) {
      adapter.setGroups(groups);
    } else {
      showEmptyState(buildEmptyState());
    }

    if (rootView != null) {
      rootView.setVisibility(View.VISIBLE);
    }
  }

  private void onConnectClicked(View view) {
    // Does nothing when the host has no activity.
    FragmentActivity activity = host.getActivity();
    if (activity != null) {
      // Shows loading while the login flow runs; a failed or cancelled login resets it to state 0,
      // and a successful one does not change the state.
      emptyView.setState(1);
      AttendeeApi
        .getInstance()
        .startLoginFlow(activity, new AttendeeApi.LoginCallback() {
          @Override
          public void onFailure() {
            emptyView.setState(0);
          }

          @Override
          public void onSuccess(boolean b) {
            // NO-OP
          }

          @Override
          public void onCancelled() {
            emptyView.setState(0);
          }
        });
    }
  }

  private void loadObjectTypes() {
    objectTypes.clear();

    // only the first object type is used
    String[] objTypes = request.getObjTypes();
    // Without object types the list stays empty, and MatchSectionBuilder then rejects every match.
    if (objTypes != null && objTypes.length != 0) {
      String type = objTypes[0];
      String subType = request.getParam("sub_type");
      // An empty sub_type parameter is stored as null.
      subType = TextUtils.isEmpty(subType) ? null : subType;
      objectTypes.add(new ObjectTypeDTO(type, subType));
    }
  }

  @Override
  public void clearSelection() {
    loader.clearSelection();
  }

  /**
   * These factory hooks are called from the constructor, so an overriding subclass runs them
   * before its own fields are initialized.
   */
  protected RowFactory createFilter(ItemFactory itemFactory, boolean wide) {
    return new RowFactory(itemFactory, wide);
  }

  protected ItemFactory createRequestLoader(
    Activity activity,
    Nav navigation,
    String query,
    List<ObjectTypeDTO> objectTypes) {
    return new ItemFactory(activity, navigation, query, objectTypes);
  }

  protected MatchSectionBuilder createSectionBuilder(
    MatchViewModelMapper factory,
    List<ObjectTypeDTO> objectTypes,
    List<String> tags,
    boolean wide) {

    return new MatchSectionBuilder(factory, objectTypes, tags, wide);
  }

  @Override
  public void refresh() {
    // Unlike toggleFilter, a refresh passes null to RecommendationFilter instead of a boolean.
    loadMatches(new FilteredRequest(query, objectTypes, new RecommendationFilter(null)));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

  }

  @Override
  public void bindHeader(ViewGroup container) {
    featureHost
      .createDataSource()
      .createView(query, objectTypes, container);
  }

  protected void showEmptyState(MatchAction matchAction) {

    // Only flag 0 fills the title, subtitle, picture and button; any other flag just switches the
    // empty view's state. The button shows only when the action has a listener.
    if (matchAction.getFlags() == 0) {
      emptyTitle.setText(matchAction.getLabel());
      emptyTitle.setVisibility(View.VISIBLE);

      emptySubtitle.setText(matchAction.getPhrase());
      emptySubtitle.setVisibility(View.VISIBLE);

      emptyPicture.setImageResource(matchAction.getLabelResId());
      emptyPicture.setVisibility(View.VISIBLE);

      View.OnClickListener listener = matchAction.getListener();
      if (listener != null) {
        emptyButton.setText(matchAction.getButtonResId());
        emptyButton.setOnClickListener(listener);
        emptyButton.setVisibility(View.VISIBLE);
      } else {
        emptyButton.setVisibility(View.GONE);
      }
    }

    emptyView.setState(matchAction.getFlags());
    if (rootView != null) {
      rootView.setVisibility(View.GONE);
    }
  }

  @Override
  public void setBottomBar(BottomBarView bottomBarView) {
    // A null bar is ignored; a new bar starts hidden with on-now off until a response updates it.
    if (bottomBarView == null) {
      return;
    }
    this.bottomBar = bottomBarView;
    bottomBar.applyColors();
    updateBottomBar(false, false);
  }

  @Override
  public BaseAdapter getAdapter() {
    return adapter;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {

  }

  public EmptyView createEmptyView() {
    // Each call builds a new EmptyView and rebinds the child view fields, so getEmptyView replaces
    // any earlier one.
    emptyView = EmptyView.Builder.of(new EmptyView(host.getActivity())).build();

    // bind the empty view
    final View content = this.emptyView.getView(0);
    emptyTitle = content.findViewById(R.id.empty_title);
    emptySubtitle = content.findViewById(R.id.empty_subtitle);
    emptyPicture = content.findViewById(R.id.empty_picture);
    emptyButton = content.findViewById(R.id.btn_utility);

    // setup the empty view
    showEmptyState(buildEmptyState());
    return emptyView;
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {

  }

  protected MatchAction buildEmptyState() {
    AttendeeApi api = AttendeeApi.getInstance();

    // building the empty state action, this part handles
    // the display / logic state, the view code determines the
    // visual state of the action
    boolean attendeeOnly = false;
    for (ObjectTypeDTO objectType : this.objectTypes) {
      // An object type of "a" sets attendeeOnly, which is passed to setLoggedIn and gates the
      // tag-editing action.
      if (objectType.getType().equals("a")) {
        attendeeOnly = true;
        break;
      }
    }

    MatchAction.ActionBuilder actionBuilder =
      new MatchAction.ActionBuilder(strings)
        .setAttendeeApi(api)
        .setLoggedIn(attendeeOnly)
        .setShowProfile(FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.attendee_list));

    View.OnClickListener listener;
    // The first matching case wins: not logged in offers connect, a pending profile sync offers
    // login, and attendeeOnly with isDbPresent offers tag editing; otherwise no listener is set
    // and showEmptyState hides the button.
    if (!api.isLoggedIn()) {
      listener = view -> onConnectClicked(view);
      actionBuilder.setOnClick(listener);
    } else if (api.shouldRunProfileSync()) {
      listener = view -> onLoginClicked(view);
      actionBuilder.setOnClick(listener);
    } else if (attendeeOnly && api.isDbPresent()) {
      listener = view -> onEditTagsClicked(view);
      actionBuilder.setOnClick(listener);
    }

    return actionBuilder.build();
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void onResume() {
    // The bus delivers the two onAttendeeLogin events only between onResume and onPause.
    BusProvider.register(this);
  }

  @Override
  public void onPause() {
    BusProvider.unregister(this);
  }

  @Override
  public void onDestroy() {
    // Clears every subscription in disposables so late results are not delivered.
    disposables.clear();
    loader.release();
    filter = null;
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public View getEmptyView() {
    return createEmptyView();
  }

  /**
   * Both sync completion and login state changes reload the list.
   */
  @Subscribe
  public void onAttendeeLogin(AttendeeApi.SyncCompletedEvent login) {
    refresh();
  }

  @Subscribe
  public void onAttendeeLogin(AttendeeApi.LoginStateEvent login) {
    refresh();
  }

}
