/*
 * Holds one true/false survey question: its id, title, external id, active flag and answer
 * options, read through the QuestionItem getters and the extra accessors. The fields are final,
 * and the options list is kept as the reference passed in. equals, hashCode and toString all use
 * the same five fields, so two items built from equal values compare equal and hash alike.
 */
package com.pritelor.library.feature.surveys.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Survey question model representing a true/false question.
 *
 * @see QuestionOption
 */
public final class TrueFalseQuestionItem implements QuestionItem {
    /**
     * Any of the strings or the list may be null, because equals and hashCode handle null fields.
     */
    public TrueFalseQuestionItem(String id, String title, String externalId, boolean active, List<QuestionOption> options) {
        itemId = id;
        this.title = title;
        this.externalId = externalId;
        this.active = active;
        this.options = options;
    }

    @Override
    public String getId() {
        return itemId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getExternalId() {
        return externalId;
    }

    public boolean isActive() {
        return active;
    }

    public final List<QuestionOption> getOptions() {
        return options;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof TrueFalseQuestionItem) {
                TrueFalseQuestionItem other = (TrueFalseQuestionItem) o;
                // Intrinsics.areEqual is null-safe: two nulls match, but null against a value does
                // not.
                if (Intrinsics.areEqual(this.getId(), other.getId()) && Intrinsics.areEqual(this.getTitle(), other.getTitle()) && Intrinsics.areEqual(this.getExternalId(), other.getExternalId())) {
                    boolean active = this.isActive();
                    if (active == other.isActive()) {
                        // This is list equality, so the same options in a different order make the
                        // items unequal.
                        return Intrinsics.areEqual(this.options, other.options);
                    }
                }

                return false;
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String id = this.getId();
        int result = 0;
        // Each field folds in as (result + fieldHash) * 31, with a null field counting as 0. With
        // only active true and the rest null, the steps are 0, 0, 0, then (0 + 1) * 31 = 31, then
        // 31 + 0 = 31.
        result = (id != null ? id.hashCode() : 0) * 31;
        String text = this.getTitle();
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.getExternalId();
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        boolean active = this.isActive();
        byte activeHash = 0;
        if (active) {
            activeHash = 1;
        }

        result = (result + activeHash) * 31;
        List options = this.options;
        return result + (options != null ? options.hashCode() : 0);
    }

    @Override
    public String toString() {
        String id = this.getId();
        return "TrueFalseQuestionItem(id=" + id + ", title=" + this.getTitle() + ", externalId=" + this.getExternalId() + ", active=" + this.isActive() + ", options=" + this.options + ")";
    }

    private final String itemId;

    private final String title;

    private final String externalId;
    private final boolean active;

    private final List<QuestionOption> options;
}
