/*
 * Immutable value describing which survey to fetch: a required link type and survey type, plus an
 * optional linked object and link parent. SurveyFetcher.fetchSurveys takes one as its first
 * argument. The second constructor lets callers omit the optional fields by setting bits in a
 * mask.
 */
package com.pritelor.library.feature.surveys.model2;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* Data class to hold SurveyLink */
public final class SurveyLinkDTO {
    @NotNull
    private final String linkType;
    @NotNull
    private final String surveyType;
    @Nullable
    private final LinkedObject linkedObject;
    @Nullable
    private final String linkParent;

    public SurveyLinkDTO(@NotNull String linkType, @NotNull String surveyType, @Nullable LinkedObject linkedObject, @Nullable String linkParent) {
        Intrinsics.checkParameterIsNotNull(linkType, "linkType");
        Intrinsics.checkParameterIsNotNull(surveyType, "surveyType");
        this.linkType = linkType;
        this.surveyType = surveyType;
        this.linkedObject = linkedObject;
        this.linkParent = linkParent;
    }

    /**
     * Mask bit 4 replaces linkedObject with null and bit 8 replaces linkParent with null, whatever
     * was passed. For example, mask 12 nulls both, and mask 4 keeps the given linkParent. Bits 1
     * and 2 are not checked, so linkType and surveyType must still be passed non-null.
     */
    public SurveyLinkDTO(String linkType, String surveyType, LinkedObject linkedObject, String linkParent, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(linkType, surveyType, (mask & 4) != 0 ? null : linkedObject, (mask & 8) != 0 ? null : linkParent);
    }

    @NotNull
    public final String getLinkType() {
        return this.linkType;
    }

    @NotNull
    public final String getSurveyType() {
        return this.surveyType;
    }

    @Nullable
    public final LinkedObject getLinkedObject() {
        return this.linkedObject;
    }

    @Nullable
    public final String getLinkParent() {
        return this.linkParent;
    }

    public boolean equals(@Nullable Object o) {
        if (this != o) {
            if (o instanceof SurveyLinkDTO) {
                SurveyLinkDTO other = (SurveyLinkDTO)o;
                if (Intrinsics.areEqual(this.linkType, other.linkType) && Intrinsics.areEqual(this.surveyType, other.surveyType) && Intrinsics.areEqual(this.linkedObject, other.linkedObject) && Intrinsics.areEqual(this.linkParent, other.linkParent)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * The hash chains the four fields in equals order, ((linkType*31 + surveyType)*31 +
     * linkedObject)*31 + linkParent, with each null optional field counting as 0.
     */
    public int hashCode() {
        String value = this.linkType;
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.surveyType;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        LinkedObject linked = this.linkedObject;
        result = (result + (linked != null ? linked.hashCode() : 0)) * 31;
        value = this.linkParent;
        return result + (value != null ? value.hashCode() : 0);
    }

    public String toString() {
        return "SurveyLinkDTO(linkType=" + this.linkType + ", surveyType=" + this.surveyType + ", linkedObject=" + this.linkedObject + ", linkParent=" + this.linkParent + ")";
    }
}
