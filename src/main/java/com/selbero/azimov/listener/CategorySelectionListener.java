package com.selbero.azimov.listener;

/**
 * Told when the user picks a category in a category list.
 */
public interface CategorySelectionListener {
    /**
     * @param categoryId the server id of the category, -1 for none
     * @param includeAll whether the items of the child categories are shown too
     */
    void onCategorySelected(long categoryId, boolean includeAll);
}
