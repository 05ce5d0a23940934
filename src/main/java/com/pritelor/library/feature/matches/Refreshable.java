/*
 * Presenter that can also reload its data on request.
 */
package com.pritelor.library.feature.matches;


public interface Refreshable extends MatchListPresenter {

    /**
     * Trigger data reload.
     */
    void refresh();

}
