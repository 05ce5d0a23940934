/*
 * Keeps a final reference to the LeaderboardEntry list given at construction and returns that same
 * list.
 */
package com.selbero.azimov.game;

import java.util.ArrayList;

public class GameActionList {

  private final ArrayList<LeaderboardEntry> actions;

  public GameActionList(ArrayList<LeaderboardEntry> actions) {
    this.actions = actions;
  }

  public ArrayList<LeaderboardEntry> getActions() {
    return actions;
  }
}
