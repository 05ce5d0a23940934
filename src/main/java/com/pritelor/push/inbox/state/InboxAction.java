/*
 * Defines the inbox's state changes as reducer actions, where each nested action builds the next
 * InboxViewState from the previous one. Some build a fresh state through the InboxViewState mask
 * constructor, where a set bit swaps the passed value for its default (false, empty list, null,
 * null). Others copy through copy$default, where a set bit keeps the previous state's value
 * instead. Actions that carry data compare by that data. Actions without fields use the base
 * equality, which treats any two instances of one class as equal.
 */
package com.pritelor.push.inbox.state;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.pritelor.mvi.viewmodel.Reducer;
import com.pritelor.push.messages.inbox.model.InboxMessage;

import java.io.Serializable;
import java.util.List;

public abstract class InboxAction extends Reducer<InboxViewState> implements Serializable {

    public static final class LoadingAction extends InboxAction {
        public LoadingAction() {
            super(null);
        }

        @Override
        public InboxViewState reduce(InboxViewState previousState) {
            Intrinsics.checkParameterIsNotNull(previousState, "previousState");
            // Mask 14 sets bits 2, 4 and 8, so the state is loading with an empty list, no error
            // and no position; the null list is swapped for the empty one, so the constructor's
            // non-null check passes.
            return new InboxViewState(true, null, null, null, 14, null);
        }
    }

    public static final class ClearDataAction extends InboxAction {
        public ClearDataAction() {
            super(null);
        }

        @Override
        public InboxViewState reduce(InboxViewState previousState) {
            Intrinsics.checkParameterIsNotNull(previousState, "previousState");
            // Mask 13 sets bits 1, 4 and 8: not loading, no error, no position, and the explicit
            // empty list (bit 2 clear) replaces any loaded messages.
            return new InboxViewState(false, CollectionsKt.emptyList(), null, null, 13, null);
        }
    }

    public static final class ErrorAction extends InboxAction {
        private final Throwable reason;

        public ErrorAction(Throwable reason) {
            super(null);
            Intrinsics.checkParameterIsNotNull(reason, "reason");
            this.reason = reason;
        }

        @Override
        public InboxViewState reduce(InboxViewState previousState) {
            Intrinsics.checkParameterIsNotNull(previousState, "previousState");
            // Mask 11 sets bits 1, 2 and 8, so only the error is kept; loading, data and position
            // become false, an empty list and null, dropping earlier messages.
            return new InboxViewState(false, null, reason, null, 11, null);
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof ErrorAction) {
                    ErrorAction errorAction = (ErrorAction) obj;
                    if (Intrinsics.areEqual(reason, errorAction.reason)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            Throwable reason = this.reason;
            return reason != null ? reason.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "Error(reason=" + reason + ")";
        }
    }

    public static final class DataAction extends InboxAction {
        private final List<InboxMessage> data;

        public DataAction(List<? extends InboxMessage> data) {
            super(null);
            Intrinsics.checkParameterIsNotNull(data, "data");
            this.data = (List<InboxMessage>) data;
        }

        @Override
        public InboxViewState reduce(InboxViewState previousState) {
            Intrinsics.checkParameterIsNotNull(previousState, "previousState");
            // Mask 8 keeps only the previous scroll position; loading becomes false, the list
            // becomes this data, and the passed null clears any earlier error.
            return InboxViewState.copy$default(previousState, false, this.data, null, null, 8, null);
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof DataAction) {
                    DataAction dataAction = (DataAction) obj;
                    if (Intrinsics.areEqual(data, dataAction.data)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            List<InboxMessage> list = data;
            return list != null ? list.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "Data(data=" + data + ")";
        }
    }

    public static final class PositionAction extends InboxAction {
        private final Integer position;

        public PositionAction(Integer position) {
            super(null);
            this.position = position;
        }

        @Override
        public InboxViewState reduce(InboxViewState previousState) {
            Intrinsics.checkParameterIsNotNull(previousState, "previousState");
            // Mask 6 keeps the previous list and error; loading is set to false, and a null
            // position clears the stored one.
            return InboxViewState.copy$default(previousState, false, null, null, this.position, 6, null);
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof PositionAction) {
                    PositionAction positionAction = (PositionAction) obj;
                    if (Intrinsics.areEqual(position, positionAction.position)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            Integer position = this.position;
            return position != null ? position.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "Position(position=" + position + ")";
        }
    }

    private InboxAction() {
    }

    /**
     * Nested actions call this with null; the marker only selects this overload, which delegates
     * to the private constructor.
     */
    public /* synthetic */ InboxAction(DefaultConstructorMarker marker) {
        this();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Same runtime class means equal, so two LoadingAction or two ClearDataAction instances
        // match; a null obj compares the class with null and gives false.
        return Intrinsics.areEqual(getClass(), obj != null ? obj.getClass() : null);
    }

    @Override
    public int hashCode() {
        // Matches equals: every instance of one class shares that class's hash.
        return getClass().hashCode();
    }
}
