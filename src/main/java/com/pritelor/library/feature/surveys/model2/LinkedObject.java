/*
 * Holds an object's type and id as an immutable value, with equality over both fields. Lists of
 * linked objects therefore compare element by element in order, and SurveyPresenterImpl relies on
 * this to find the submit row of a survey.
 */
package com.pritelor.library.feature.surveys.model2;

/**
 * The object (type and id, for example a session) that surveys and answers are linked to.
 */
public final class LinkedObject {
    private final String type;
    private final String id;

    public LinkedObject(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LinkedObject)) return false;
        LinkedObject other = (LinkedObject) o;
        // Either field may be null.
        return java.util.Objects.equals(type, other.type)
                && java.util.Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(type, id);
    }

    @Override
    public String toString() {
        return "LinkedObject(" + "type=" + type + ", " + "id=" + id + ")";
    }
}
