package com.pritelor.library.feature.matches;

import com.selbero.azimov.Database.Presenter;

/**
 * Presenters used by MatchListFragment must implement this, because the fragment casts to it.
 */
public interface Refreshable extends Presenter {

    /**
     * Trigger data reload.
     */
    void refresh();

}
