/*
 * Shows the around-me screen: a presenter loads a result in the background, and this fragment
 * turns that result into a child fragment or an empty state. onActivityCreated starts the first
 * load. Before each load the presenter calls onStart back, then calls onSuccess, which only builds
 * the child fragment with navigation arguments, then onComplete, which swaps it into the
 * container. The loadStarted flag, shared by onStart, onActivityCreated and onComplete, keeps a
 * return to the screen from starting a second load while one is running. Errors replace the empty
 * view's content with the error message.
 */
package com.pritelor.core.fragment.aroundme;


import com.selbero.azimov.R;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.fragment.PresenterFragment;
import com.pritelor.core.fragment.aroundme.AroundMeResult.ResultType;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.BeaconFragment;
import com.selbero.azimov.fragments.RadarLiveFragment;
import com.selbero.azimov.util.NavigationBundle;
import com.selbero.azimov.view.emptyview.EmptyView;

public class AroundMeFragment extends PresenterFragment<AroundMeView, AroundMePresenter>
    implements AroundMeView {

  private FrameLayout          container;
  /**
   * Null until the first onSuccess; while it stays null, onComplete shows the empty view instead.
   */
  private androidx.fragment.app.Fragment contentFragment;
  private EmptyView            emptyView;
  private boolean              loadStarted;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_around_me, container, false);
  }

  @Override protected AroundMeView createView() {
    return this;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    container = (FrameLayout) view.findViewById(R.id.fl_around_me);

    // Setup empty state
    emptyView = (EmptyView) view.findViewById(R.id.ev_empty);
    // Puts the empty view in state 0 before any load; onComplete returns to this state when there
    // is nothing to show.
    emptyView.setState(0);

    ImageView empty_picture = (ImageView) view.findViewById(R.id.empty_picture);
    empty_picture.setImageDrawable(androidx.core.app.ActivityCompat.getDrawable(getActivity(), R.drawable.networking_beacons));

    empty_picture.setVisibility(View.VISIBLE);

    TextView empty_title = (TextView) view.findViewById(R.id.empty_title);
    empty_title.setText(Settings.getString("SEMANTICS_beacon_in_range_title", R.string.around_me_venue_empty_title));
    empty_title.setVisibility(View.VISIBLE);

    view.findViewById(R.id.empty_subtitle).setVisibility(View.GONE);
    view.findViewById(R.id.btn_utility).setVisibility(View.GONE);
  }

  @Override public void onSuccess(AroundMeResult result) {
    AroundMeResult.ResultType type = result.getType();

    // The navigation is copied into the child fragment's arguments for both result types.
    Bundle arguments = new Bundle();
    NavigationBundle.putNavigation(getNavigation(), arguments);

    if (ResultType.Radar == type) {
      contentFragment = new RadarLiveFragment();
      // Radar results also pass their session key, which the presenter builds from the single
      // active venue or from its current event.
      arguments.putString("details_session_id", result.getSessionId());
    } else {
      contentFragment = new BeaconFragment();
    }

    contentFragment.setArguments(arguments);
  }

  @Override public void onError(Throwable t) {
    TextView textView = new TextView(getContext());
    textView.setText(t.getMessage());
    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    textView.setGravity(Gravity.CENTER);

    // Registers the message view under state -1 and switches to it; the container's visibility is
    // left as it was.
    emptyView.putView(-1, textView);
    emptyView.setState(-1);
  }

  @Override public void onComplete() {
    loadStarted = false;
    FragmentActivity activity = getActivity();
    // A null activity means the fragment has left its activity by the time the background result
    // arrives, so no transaction is attempted.
    if (activity != null && contentFragment != null) {
      emptyView.setVisibility(View.GONE);
      container.setVisibility(View.VISIBLE);

      getChildFragmentManager()
              .beginTransaction()
              .replace(R.id.fl_around_me, contentFragment)
              .commitAllowingStateLoss();
    } else {
      container.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      emptyView.setState(0);
    }
  }

  @Override public void onStart() {
    super.onStart();
    emptyView.setState(1);
    // A start with no load running (a return to the screen) loads again; the load's own call
    // of onStart finds it running.
    if (!loadStarted) {
      loadStarted = true;
      // Passing true makes the presenter deliver the result even if it has the same type as the
      // last one.
      presenter.loadResult(true);
    }
  }

  @Override protected AroundMePresenter createPresenter() {
    return new AroundMePresenter();
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Set before loading so that the presenter's own onStart call, made in onPreExecute, does not
    // start a duplicate load.
    loadStarted = true;
    presenter.loadResult(true);
  }
}
