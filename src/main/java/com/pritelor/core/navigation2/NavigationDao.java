/*
 * Declares three Flowable streams for reading navigation data, each with its own element type;
 * implementations supply the streams.
 */
package com.pritelor.core.navigation2;

import io.reactivex.Flowable;

public interface NavigationDao {
    Flowable<NavigationItem> observeMenuSections();

    Flowable<NavigationSection> observeNavigationSections();

    Flowable<NavigationRole> observeNavigationEntries();
}
