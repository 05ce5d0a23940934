package com.pritelor.mvi.viewmodel;

import java.util.List;

/**
 * A view state holds information for rendering the items in a view.
 *
 * @param <VM> the types of items to present
 */
public interface ViewState<VM> extends MviState {

    boolean isLoading();

    List<VM> getItems();

    Throwable getError();

    /**
     * Null means no saved position; showItems then keeps the current scroll, or forces position 0
     * when the list is already at the top.
     */
    Integer getScrollPosition();

}
