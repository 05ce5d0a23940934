/*
 * Builds the around-me result from the beacon trigger manager's active venues on a background
 * thread and hands it to a weakly held view. attach and detach register and unregister the
 * presenter on the EventHub, so while it is attached, any change in in-range beacon actions
 * triggers a quiet reload. Quiet reloads deliver only when the result type changes; loads
 * requested with showLoading set always deliver.
 */
package com.pritelor.core.fragment.aroundme;

import android.os.AsyncTask;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.fragment.aroundme.AroundMeResult.ResultType;
import com.pritelor.core.presenter.WeakViewPresenter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.navigation.beacon.BeaconActionsChangedEvent;
import com.selbero.azimov.services.SessionLiveApi;

import java.util.List;

public class AroundMePresenter extends WeakViewPresenter<AroundMeView> {

  /**
   * Holds the last event serial turned into a Radar result.
   */
  private long lastBeaconId = -1;
  /**
   * Type of the last result handed to a view; null until the first delivery, so a first quiet
   * reload always goes through.
   */
  private ResultType lastResultType = null;

  @Override public void attach(AroundMeView view) {
    super.attach(view);
    EventHub.register(this);
  }

  /**
   * Loads the latest Result
   */
  public void loadResult(final boolean showLoading) {
    // Each call runs a new task on the shared pool, so overlapping loads can finish and deliver in
    // any order.
    new AsyncTask<Void, Void, AroundMeResult>() {
      @Override protected void onPreExecute() {
        super.onPreExecute();

        AroundMeView view = getView();
        if (showLoading && view != null) {
          view.onStart();
        }
      }

      @Override protected AroundMeResult doInBackground(Void... params) {
        return queryResult(params);
      }

      @Override protected void onPostExecute(AroundMeResult result) {
        deliverResult(result);
      }

      protected AroundMeResult queryResult(Void... params) {
        List<Venue> venues = ProductBase.getInstance()
            .getComponent(BeaconComponent.class)
            .getBeaconTriggerManager()
            .getActiveBeacons();

        AroundMeResult result = new AroundMeResult(ResultType.Venues);

        // Exactly one active venue yields Radar; zero or several venues keep the Venues result
        // with no session key.
        if (venues.size() == 1) {
          Venue venue = venues.get(0);

          long currentSerial = venue.getCurrentEventSerial();
          // A serial of -1 keys the session on the venue itself; any other serial keys it on that
          // event.
          if (-1 == currentSerial) {
            String sessionID = SessionLiveApi.serialKey(venue);
            result = new AroundMeResult(ResultType.Radar, sessionID);
          } else {
            lastBeaconId = currentSerial;
            String sessionID = SessionLiveApi.serialKey(new Event(currentSerial));
            result = new AroundMeResult(ResultType.Radar, sessionID);
          }
        }

        return result;
      }

      protected void deliverResult(AroundMeResult result) {
        // Example: a quiet reload that returns Radar after a Radar result was delivered is
        // dropped, even if the session key differs.
        if (!showLoading && lastResultType == result.getType()) return;

        AroundMeView view = getView();
        if (view != null) {
          // Recorded only when a view receives the result, so results dropped while detached do
          // not count.
          lastResultType = result.getType();
          view.onSuccess(result);
          view.onComplete();
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override public void detach() {
    super.detach();
    EventHub.unregister(this);
  }

  @Subscribe
  public void onInRangeBeaconActionsChanged(BeaconActionsChangedEvent event) {
    // Quiet reload: no onStart callback, and delivery only on a type change.
    loadResult(false);
  }
}
