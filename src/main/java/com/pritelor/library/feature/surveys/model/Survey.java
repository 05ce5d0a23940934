/*
 * Immutable value type for one stored survey entry row, kept close to its table form. Question
 * type, position and owning survey id are plain values, and options and parameters are unparsed
 * text. LocalDataSource reads these rows, groups them by surveyId and has the mapper turn each
 * into a SurveyItem. save writes them back as they are.
 */
package com.pritelor.library.feature.surveys.model;

/**
 * One row of the survey_item table: a survey entry (question) with its options and parameters kept
 * as the JSON text they are stored as.
 */
public final class Survey {
    private final String id;
    private final String title;
    private final String type;
    private final String questionType;
    private final boolean active;
    /**
     * Sort key within a survey; LocalDataSource orders by it, so lower positions come first in
     * each list.
     */
    private final int position;
    private final String externalId;
    /**
     * Grouping key when reading: rows with the same surveyId end up in one list of the items map.
     */
    private final String surveyId;
    private final String options;
    private final String parameters;

    public Survey(String id, String title, String type, String questionType, boolean active, int position, String externalId, String surveyId, String options, String parameters) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.questionType = questionType;
        this.active = active;
        this.position = position;
        this.externalId = externalId;
        this.surveyId = surveyId;
        this.options = options;
        this.parameters = parameters;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getQuestionType() {
        return questionType;
    }

    public boolean isActive() {
        return active;
    }

    public int getPosition() {
        return position;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public String getOptions() {
        return options;
    }

    public String getParameters() {
        return parameters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Survey)) return false;
        Survey other = (Survey) o;
        // Options and parameters are compared as text, so the same JSON written with different
        // spacing, such as {"a":1} and { "a": 1 }, makes two rows unequal.
        return java.util.Objects.equals(id, other.id)
                && java.util.Objects.equals(title, other.title)
                && java.util.Objects.equals(type, other.type)
                && java.util.Objects.equals(questionType, other.questionType)
                && active == other.active
                && position == other.position
                && java.util.Objects.equals(externalId, other.externalId)
                && java.util.Objects.equals(surveyId, other.surveyId)
                && java.util.Objects.equals(options, other.options)
                && java.util.Objects.equals(parameters, other.parameters);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal rows hash alike.
        return java.util.Objects.hash(id, title, type, questionType, active, position, externalId, surveyId, options, parameters);
    }

    @Override
    public String toString() {
        return "Survey(" + "id=" + id + ", " + "title=" + title + ", " + "type=" + type + ", " + "questionType=" + questionType + ", " + "active=" + active + ", " + "position=" + position + ", " + "externalId=" + externalId + ", " + "surveyId=" + surveyId + ", " + "options=" + options + ", " + "parameters=" + parameters + ")";
    }
}
