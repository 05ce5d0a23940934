/*
 * Result type for survey loading and syncing. Success carries the fetched surveys, and Error
 * carries the failure cause. Both are value types compared by their single field.
 */
package com.pritelor.library.feature.surveys.model2;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SurveyResultDTO {
    private SurveyResultDTO() {
    }

    public SurveyResultDTO(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    public static final class Success extends SurveyResultDTO {
        @NotNull
        private final List<SurveyDTO> surveys;

        /**
         * The list is stored as given, and an empty list is a valid success with no surveys.
         */
        public Success(@NotNull List<SurveyDTO> surveys) {
            super();
            Intrinsics.checkParameterIsNotNull(surveys, "surveys");
            this.surveys = surveys;
        }

        @NotNull
        public final List<SurveyDTO> getSurveys() {
            return this.surveys;
        }

        public boolean equals(@Nullable Object o) {
            if (this != o) {
                if (o instanceof SurveyResultDTO.Success) {
                    SurveyResultDTO.Success other = (SurveyResultDTO.Success)o;
                    if (Intrinsics.areEqual(this.surveys, other.surveys)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * The hash is the list's own hash, so Successes with equal lists hash alike.
         */
        public int hashCode() {
            List surveyList = this.surveys;
            return surveyList != null ? surveyList.hashCode() : 0;
        }

        public String toString() {
            return "Success(surveys=" + this.surveys + ")";
        }
    }

    public static final class Error extends SurveyResultDTO {
        @Nullable
        private final Throwable reason;

        /**
         * reason may be null; two Errors with null reasons are equal and both hash to 0.
         */
        public Error(@Nullable Throwable reason) {
            super();
            this.reason = reason;
        }

        @Nullable
        public final Throwable getReason() {
            return this.reason;
        }

        public boolean equals(@Nullable Object o) {
            if (this != o) {
                if (o instanceof SurveyResultDTO.Error) {
                    SurveyResultDTO.Error other = (SurveyResultDTO.Error)o;
                    // Throwables compare with Throwable.equals, which is identity unless a
                    // subclass overrides it. Two Errors built from distinct exceptions with the
                    // same message are therefore not equal.
                    if (Intrinsics.areEqual(this.reason, other.reason)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            Throwable cause = this.reason;
            return cause != null ? cause.hashCode() : 0;
        }

        public String toString() {
            return "Error(reason=" + this.reason + ")";
        }
    }
}
