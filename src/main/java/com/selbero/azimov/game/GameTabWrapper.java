/*
 * Wraps a single GameStats instance fixed at construction and exposes it through getTab.
 */
package com.selbero.azimov.game;

public class GameTabWrapper {

  private final GameStats tab;

  public GameTabWrapper(GameStats tab) {
    this.tab = tab;
  }

  public GameStats getTab() {
    return tab;
  }
}
