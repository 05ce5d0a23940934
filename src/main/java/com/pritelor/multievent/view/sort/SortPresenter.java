/*
 * Holds the date, distance and alphabetical options (ids 0, 1 and 2) and the current selection. It
 * pushes both to a SortViewContract and sends the chosen EventSort to weakly held
 * LocationListeners. Choosing id 1 first requests a location through the attached activity and
 * commits the choice only when the location arrives, sending a DistanceEventSort. Other ids commit
 * at once with an EventSort built by sortModeFor. attach(Activity) restores the saved option or
 * falls back to the first one, so setSavedState has to be called before it.
 */
package com.pritelor.multievent.view.sort;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.pritelor.core.location.LocationProvider;
import com.pritelor.core.presenter.WeakViewPresenter;
import com.pritelor.multievent.MultiEventComponentContract;
import com.pritelor.multievent.MultiEventStrings;
import com.pritelor.multievent.query.DistanceEventSort;
import com.pritelor.multievent.query.EventSort;
import com.selbero.azimov.R;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SortPresenter extends WeakViewPresenter<SortViewContract> {

  private final MultiEventStrings strings;
  private final LocationProvider locationProvider;
  /**
   * Empty until attach(Activity) is called. Location requests are skipped while it holds no
   * activity.
   */
  private WeakReference<Activity> activityRef;
  private Bundle savedState;

  /**
   * Null until a choice is committed. It is saved under "current_sort".
   */
  private SortOption selectedSort;
  private final List<SortOption> sorts = new ArrayList<>();
  /**
   * Listeners are held weakly. Cleared references are skipped but stay in the list.
   */
  private final List<WeakReference<LocationListener>> listeners = new ArrayList<>();

  private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

  public interface LocationListener {

    void onLocationResult(EventSort locationSort);
  }

  public SortPresenter(MultiEventComponentContract component) {
    this.activityRef = new WeakReference<>(null);
    this.strings = component.getStrings();
    this.locationProvider = component.getLocationProvider();
    addSortOptions(strings);
  }

  public void attach(Activity activity) {
    activityRef = new WeakReference<>(activity);
    restoreSort();
  }

  public void setSavedState(Bundle savedState) {
    this.savedState = savedState;
  }

  void chooseSort(SortOption sortOption) {
    // Choosing the current selection again does nothing. For example, tapping Date while Date is
    // selected sends no new sort.
    if (sortOption == null || sortOption.equals(selectedSort)) {
      return;
    }

    // Id 1 is distance. selectedSort stays unchanged until a location arrives.
    if (sortOption.getSortId() == 1) {
      fetchLocation(sortOption);
    } else {
      // Clearing cancels any pending location request, so a late location cannot override this
      // choice.
      disposables.clear();
      this.selectedSort = sortOption;
      applySort(sortOption);
    }
  }

  public void addListener(LocationListener listener) {
    listeners.add(new WeakReference<>(listener));
  }

  @Override public void attach(SortViewContract view) {
    super.attach(view);
    // The view first builds its buttons from the options, then receives this presenter for click
    // handling.
    view.setSorts(sorts);
    view.setPresenter(this);
  }

  public void detachActivity() {
    activityRef.clear();
    // Cancels any pending location request.
    disposables.clear();
  }

  public void saveState(Bundle outState) {
    // selectedSort may still be null here. restoreSort treats a null value as "use the default".
    outState.putParcelable("current_sort", selectedSort);
  }

  /**
   * Maps a sort id to an EventSort mode. For example, 2 maps to 2, and an unknown id such as 5
   * maps to 0.
   */
  private int sortModeFor(int sortId) {
    switch (sortId) {
      case 1:
        return 1;
      case 2:
        return 2;
      default:
        return 0;
    }
  }

  private static EventSort toGeoPoint(Location location) throws Exception {
    return new DistanceEventSort(location.getLatitude(), location.getLongitude());
  }

  private void notifyListeners(EventSort locationSort) {
    for (WeakReference<LocationListener> reference : listeners) {
      LocationListener listener = reference.get();
      if (listener != null) {
        listener.onLocationResult(locationSort);
      }
    }
  }

  private void addSortOptions(MultiEventStrings strings) {
    sorts.add(new SortOption(0, strings.getSortDateTitle()));
    sorts.add(new SortOption(1, strings.getSortDistanceTitle()));
    sorts.add(new SortOption(2, strings.getSortAlphabeticalTitle()));
  }

  private void applyLocation(SortOption sortOption, EventSort sort)
      throws Exception {
    this.selectedSort = sortOption;
    selectSort(sortOption);
    notifyListeners(sort);
  }

  /**
   * Falls back to the default sort with a toast only if the selection was already distance or no
   * sort was selected yet. Otherwise the current selection is applied again.
   */
  private void onLocationError(Throwable error)
      throws Exception {
    // Example: with Date selected, tapping Distance and failing leaves Date selected, shows no
    // toast, and re-sends Date. If a restored Distance fails while nothing is selected yet, the
    // default is applied and a toast is shown.
    if (selectedSort == null || 1 == selectedSort.getSortId()) {
      selectedSort = defaultSort();
      MessageFactory.createToast(activityRef.get())
          .setTextRes(R.string.location_unavailable)
          .show();
    }

    // Listeners are notified again even when the selection has not changed.
    applySort(selectedSort);
  }

  private void fetchLocation(SortOption sortOption) {
    Activity activity = activityRef.get();
    if (activity == null) {
      return;
    }

    // The stored subscription is cleared by choosing a non-distance sort or by detachActivity. The
    // location is converted into a DistanceEventSort from its latitude and longitude.
    disposables.add(locationProvider.requestLocation(activity, strings.getSortDistancePermissionRationale())
        .map(SortPresenter::toGeoPoint)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(sort -> applyLocation(sortOption, sort),
            error -> onLocationError(error)));
  }

  private void selectSort(SortOption sortOption) {
    SortViewContract view = getView();
    if (view != null) {
      view.setSelected(sortOption);
    }
  }

  private SortOption defaultSort() {
    // The first option added is date.
    return sorts.get(0);
  }

  private void applySort(SortOption sortOption) {
    selectSort(sortOption);
    // Non-distance sorts send a plain EventSort carrying the mode from sortModeFor.
    notifyListeners(new EventSort(sortModeFor(sortOption.getSortId())));
  }

  private void restoreSort() {
    SortOption lastSort = null;
    if (savedState != null) {
      lastSort = savedState.getParcelable("current_sort");
    }

    if (lastSort == null) {
      lastSort = defaultSort();
    }

    // Highlights the restored option right away. For distance, the highlight appears before the
    // location resolves.
    SortViewContract view = getView();
    if (view != null) {
      view.setSelected(lastSort);
    }
    // If lastSort equals the current selection, for example on reattach, chooseSort returns early
    // and listeners are not notified again.
    chooseSort(lastSort);
  }
}
