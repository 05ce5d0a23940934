/*
 * Immutable snapshot of the inbox screen: a loading flag, a non-null message list, an optional
 * error and an optional scroll position, read through the ViewState getters. New states come from
 * three places: the four-argument constructor, the mask constructor that swaps chosen arguments
 * for defaults, and copy$default, which keeps chosen fields of an existing state. All three end in
 * the constructor's non-null check on the list.
 */
package com.pritelor.push.inbox.state;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.pritelor.mvi.viewmodel.ViewState;
import com.pritelor.push.messages.inbox.model.InboxMessage;

import java.util.List;

public final class InboxViewState implements ViewState<InboxMessage> {

    private final boolean loading;
    private final List<InboxMessage> data;
    private final Throwable error;
    private final Integer position;

    public InboxViewState() {
        // Mask 15 sets every bit: not loading, empty list, no error, no position.
        this(false, null, null, null, 15, null);
    }

    public InboxViewState(boolean loading, List<? extends InboxMessage> data, Throwable error, Integer position) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.loading = loading;
        this.data = (List<InboxMessage>) data;
        this.error = error;
        this.position = position;
    }

    public InboxViewState(boolean loading, List list, Throwable error, Integer position, int mask, DefaultConstructorMarker marker) {
        // Bit 1 picks false for loading, bit 2 an empty list, bit 4 a null error and bit 8 a null
        // position; a clear bit keeps the passed value.
        this((mask & 1) != 0 ? false : loading, (mask & 2) != 0 ? CollectionsKt.emptyList() : list, (mask & 4) != 0 ? null : error, (mask & 8) != 0 ? null : position);
    }

    /**
     * Here a set bit keeps the source state's field instead of taking a default, so mask 8 on a
     * source with position 5 gives a state whose position stays 5.
     */
    public static InboxViewState copy$default(InboxViewState inboxViewState, boolean loading, List list, Throwable error, Integer position, int mask, Object marker) {
        if ((mask & 1) != 0) {
            loading = inboxViewState.isLoading();
        }
        if ((mask & 2) != 0) {
            list = inboxViewState.getItems();
        }
        if ((mask & 4) != 0) {
            error = inboxViewState.getError();
        }
        if ((mask & 8) != 0) {
            position = inboxViewState.getScrollPosition();
        }
        return inboxViewState.copy(loading, list, error, position);
    }

    public final InboxViewState copy(boolean loading, List<? extends InboxMessage> data, Throwable error, Integer position) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        return new InboxViewState(loading, data, error, position);
    }

    @Override
    public boolean isLoading() {
        return this.loading;
    }

    @Override
    public List<InboxMessage> getItems() {
        return this.data;
    }

    @Override
    public Throwable getError() {
        return this.error;
    }

    @Override
    public Integer getScrollPosition() {
        return this.position;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof InboxViewState) {
                InboxViewState inboxViewState = (InboxViewState) obj;
                if ((isLoading() == inboxViewState.isLoading()) && Intrinsics.areEqual(getItems(), inboxViewState.getItems()) && Intrinsics.areEqual(getError(), inboxViewState.getError()) && Intrinsics.areEqual(getScrollPosition(), inboxViewState.getScrollPosition())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Field hash built with multiplier 31; for loading true, an empty list (hash 1) and two
        // nulls it gives ((1*31+1)*31+0)*31+0 = 30752.
        int loadingHash = isLoading() ? 1 : 0;
        int result = loadingHash * 31;
        List<InboxMessage> items = getItems();
        int itemsHash = (result + (items != null ? items.hashCode() : 0)) * 31;
        Throwable error = getError();
        int errorHash = (itemsHash + (error != null ? error.hashCode() : 0)) * 31;
        Integer scrollPosition = getScrollPosition();
        return errorHash + (scrollPosition != null ? scrollPosition.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "InboxViewState(loading=" + isLoading() + ", data=" + getItems() + ", error=" + getError() + ", position=" + getScrollPosition() + ")";
    }
}
