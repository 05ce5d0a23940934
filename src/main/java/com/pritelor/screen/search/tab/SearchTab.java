package com.pritelor.screen.search.tab;

import com.selbero.azimov.navigation.Nav;

/**
 * A page of the search screen: it searches for the query typed in the search screen while it is
 * the active page.
 */
public interface SearchTab {

    /**
     * Marks this page as the one shown (or not).
     */
    void setActive(boolean active);

    /**
     * Searches for the query ("" for none).
     */
    void setQuery(String query);

    /**
     * @return the navigation of this page.
     */
    Nav getSection();

    /**
     * Handles a back press.
     *
     * @return true when the page used it.
     */
    boolean handleBack();
}
