/*
 * Immutable value type for a survey row with its entries, the unit that getSurveys returns. The
 * local query filters on type, link type, link parent, active and visible. The items arrive
 * already grouped by survey.
 */
package com.pritelor.library.feature.surveys.model;

/**
 * A survey row of the survey table together with its items in position order.
 */
public final class SurveyWithItems {
    private final String id;
    private final String title;
    private final boolean active;
    private final String externalId;
    private final String version;
    private final String type;
    private final String linkType;
    /**
     * May be null; the local query compares it only when the requested link has a parent, so a
     * survey with a null parent still matches requests without one.
     */
    private final String linkParent;
    /**
     * Together with active, must be true (stored as 1) for the local query to return the survey.
     */
    private final boolean visible;
    /**
     * The list passed in is kept by reference; equals and hashCode read it, so changing it later
     * changes both results.
     */
    private final java.util.List<SurveyItem> items;

    public SurveyWithItems(String id, String title, boolean active, String externalId, String version, String type, String linkType, String linkParent, boolean visible, java.util.List<SurveyItem> items) {
        this.id = id;
        this.title = title;
        this.active = active;
        this.externalId = externalId;
        this.version = version;
        this.type = type;
        this.linkType = linkType;
        this.linkParent = linkParent;
        this.visible = visible;
        this.items = items;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getVersion() {
        return version;
    }

    public String getType() {
        return type;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getLinkParent() {
        return linkParent;
    }

    public boolean isVisible() {
        return visible;
    }

    public java.util.List<SurveyItem> getItems() {
        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SurveyWithItems)) return false;
        SurveyWithItems other = (SurveyWithItems) o;
        // Items take part in equality, so two surveys that are otherwise the same differ if their
        // item lists differ in content or order.
        return java.util.Objects.equals(id, other.id)
                && java.util.Objects.equals(title, other.title)
                && active == other.active
                && java.util.Objects.equals(externalId, other.externalId)
                && java.util.Objects.equals(version, other.version)
                && java.util.Objects.equals(type, other.type)
                && java.util.Objects.equals(linkType, other.linkType)
                && java.util.Objects.equals(linkParent, other.linkParent)
                && visible == other.visible
                && java.util.Objects.equals(items, other.items);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields, item list included, that equals compares.
        return java.util.Objects.hash(id, title, active, externalId, version, type, linkType, linkParent, visible, items);
    }

    @Override
    public String toString() {
        return "SurveyWithItems(" + "id=" + id + ", " + "title=" + title + ", " + "active=" + active + ", " + "externalId=" + externalId + ", " + "version=" + version + ", " + "type=" + type + ", " + "linkType=" + linkType + ", " + "linkParent=" + linkParent + ", " + "visible=" + visible + ", " + "items=" + items + ")";
    }
}
