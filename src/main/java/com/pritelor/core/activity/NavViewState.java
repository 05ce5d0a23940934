/*
 * Immutable value describing what the nav screen shows: a loading flag, the FragmentContainer to
 * place, a title, optional debug text and an optional error. The convenience constructors go
 * through a bit-mask constructor that substitutes defaults. That constructor calls the primary
 * one, which rejects a null container or title. equals, hashCode and toString cover all five
 * fields, so states with equal fields compare equal.
 */
package com.pritelor.core.activity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.pritelor.core.module.IndependentModule;
import com.selbero.azimov.navigation.container.FragmentContainer;

/**
 * Display state for nav view.
 */
public final class NavViewState {
    private final boolean loading;
    private final FragmentContainer replaceInfo;
    private final String title;
    private final String debugText;
    private final Throwable error;

    public NavViewState() {
        // Mask 31 sets every default bit: loading false, an IndependentModule container, an empty
        // title, no debug text and no error.
        this(false, (FragmentContainer)null, (String)null, (String)null, (Throwable)null, 31, (DefaultConstructorMarker)null);
    }

    public NavViewState(boolean loading) {
        // Mask 30 defaults everything except loading, which keeps the passed value.
        this(loading, (FragmentContainer)null, (String)null, (String)null, (Throwable)null, 30, (DefaultConstructorMarker)null);
    }

    public NavViewState(boolean loading, FragmentContainer replaceInfo, String title, String debugText) {
        this(loading, replaceInfo, title, debugText, (Throwable)null);
    }

    /**
     * Each bit of defaults selects the default for one parameter in order: 1 loading, 2
     * replaceInfo, 4 title, 8 debugText, 16 error. A clear bit keeps the argument. For example, 17
     * keeps replaceInfo, title and debugText and defaults the other two.
     */
    public NavViewState(boolean loading, FragmentContainer replaceInfo, String title, String debugText, Throwable error,
                        int defaults, DefaultConstructorMarker marker) {
        this((defaults & 1) != 0 ? false : loading,
                (defaults & 2) != 0 ? (FragmentContainer) new IndependentModule() : replaceInfo,
                (defaults & 4) != 0 ? "" : title,
                (defaults & 8) != 0 ? (String) null : debugText,
                (defaults & 16) != 0 ? (Throwable) null : error);
    }

    public final boolean isLoading() {
        return this.loading;
    }

    public final FragmentContainer getReplaceInfo() {
        return this.replaceInfo;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDebugText() {
        return this.debugText;
    }

    public final Throwable getError() {
        return this.error;
    }

    public NavViewState(boolean loading, FragmentContainer replaceInfo, String title, String debugText, Throwable error) {
        // replaceInfo and title must be non-null; debugText and error may be null.
        Intrinsics.checkParameterIsNotNull(replaceInfo, "replaceInfo");
        Intrinsics.checkParameterIsNotNull(title, "title");


        this.loading = loading;
        this.replaceInfo = replaceInfo;
        this.title = title;
        this.debugText = debugText;
        this.error = error;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof NavViewState) {
                NavViewState state = (NavViewState)other;
                if (this.loading == state.loading && Intrinsics.areEqual(this.replaceInfo, state.replaceInfo)
                        && Intrinsics.areEqual(this.title, state.title)
                        && Intrinsics.areEqual(this.debugText, state.debugText)
                        && Intrinsics.areEqual(this.error, state.error)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int loading = this.loading ? 1 : 0;
        // The loading flag starts the hash at 31 when true and 0 when false. Each later field's
        // hash, or 0 for null, is added, and the total is multiplied by 31 before every field
        // except the last.
        int result = (loading != 0 ? 1 : loading) * 31;
        FragmentContainer replaceInfo = this.replaceInfo;
        result = (result + (replaceInfo != null ? replaceInfo.hashCode() : 0)) * 31;
        String title = this.title;
        result = (result + (title != null ? title.hashCode() : 0)) * 31;
        String debugText = this.debugText;
        result = (result + (debugText != null ? debugText.hashCode() : 0)) * 31;
        Throwable error = this.error;
        return result + (error != null ? error.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "NavViewState(loading=" + this.loading + ", replaceInfo=" + this.replaceInfo + ", title=" + this.title + ", debugText=" + this.debugText + ", error=" + this.error + ")";
    }
}
