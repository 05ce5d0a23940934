/*
 * Immutable value for one selectable option of a question: an id, display text and an optional
 * external id, copied from a QuestionOption by SurveyItemMapper. It is compared by value, which
 * lets question DTOs compare their option lists element by element.
 */
package com.pritelor.library.feature.surveys.model2;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SurveyItemOptionDTO {
    @NotNull
    private final String id;
    @NotNull
    private final String text;
    /**
     * The only nullable field. It has no getter, so it is visible only through equals, hashCode
     * and toString.
     */
    @Nullable
    private final String externalId;

    public SurveyItemOptionDTO(@NotNull String id, @NotNull String text, @Nullable String externalId) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(text, "text");
        this.id = id;
        this.text = text;
        this.externalId = externalId;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    @NotNull
    public final String getText() {
        return this.text;
    }

    public boolean equals(@Nullable Object o) {
        if (this != o) {
            if (o instanceof SurveyItemOptionDTO) {
                SurveyItemOptionDTO other = (SurveyItemOptionDTO)o;
                if (Intrinsics.areEqual(this.id, other.id) && Intrinsics.areEqual(this.text, other.text) && Intrinsics.areEqual(this.externalId, other.externalId)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * The hash is (id*31 + text)*31 + externalId, and a null externalId contributes 0. For
     * example, hashes 1 and 2 with no external id give (31+2)*31 = 1023.
     */
    public int hashCode() {
        String value = this.id;
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.text;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.externalId;
        return result + (value != null ? value.hashCode() : 0);
    }

    public String toString() {
        return "SurveyItemOptionDTO(id=" + this.id + ", text=" + this.text + ", externalId=" + this.externalId + ")";
    }
}
