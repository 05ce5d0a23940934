/*
 * Shows the actions of one ActionsTab in a four-column grid and keeps the grid current from
 * event-bus updates. newInstance stores the tab in the fragment arguments, onCreate reads it back,
 * and onViewCreated builds the adapter with a trailing footer row. When a GameTabHolder event
 * arrives for a tab with the same key, the tab is replaced and the adapter gets its actions and is
 * redrawn. Clicking an action posts a "/game_action" navigation with the action's key as serial.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AbstractScreenFragment;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;

public class GameActionsFragment extends AbstractScreenFragment {

  private ActionsTab tab;

  // not serialized
  private GameActionAdapter adapter;

  public static GameActionsFragment newInstance(ActionsTab tab) {
    GameActionsFragment fragment = new GameActionsFragment();

    Bundle arguments = new Bundle();
    // The tab travels as a Parcelable in the arguments, so it is restored with the fragment;
    // onCreate reads it under the same key.
    arguments.putParcelable("ARG_GAME_TAB_ACTIONS", tab);
    fragment.setArguments(arguments);

    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_game_actions, container, false);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    tab = getArguments().getParcelable("ARG_GAME_TAB_ACTIONS");
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    RecyclerView gridView = (RecyclerView) view.findViewById(R.id.rv_game_actions_grid);

    adapter = new GameActionAdapter(tab.getActions());
    // The footer adds one blank row after the last action.
    adapter.setFooterEnabled(true);
    gridView.setLayoutManager(new GridLayoutManager(getAppContext(), 4));
    gridView.setAdapter(adapter);

    // handle click
    adapter.setDetailsFragment(new GameActionAdapter.OnActionClickListener() {
      @Override public void onActionClick(GameAction action) {
        Nav nav = new Nav("/game_action");
        nav.setSerial(action.getKey());
        ActionDispatcher.post(nav);
      }
    });
  }

  /**
   * Opting into the bus is what lets onGameTabUpdated receive events.
   */
  @Override public boolean usesBus() {
    return true;
  }

  @Subscribe
  public void onGameTabUpdated(final GameTabHolder event) {
    // Returns early when getView() is null, so no view updates are made then.
    if (getView() == null) { return; }

    // Only updates for this fragment's own tab are applied, matched by key, and the new tab is
    // assumed to be an ActionsTab.
    if (tab.getKey().equals(event.getTab().getKey())) {
      tab = (ActionsTab) event.getTab();
      adapter.setItems(tab.getActions());
      // setItems does not refresh the grid by itself, so the adapter is notified explicitly.
      adapter.notifyDataSetChanged();
    }
  }
}
